/*
 * Bridges Android speech recognition to Unity. startSpeech builds a free-form recognition intent,
 * creates a SpeechRecognizer on the stored context and starts listening, with one shared static
 * listener receiving every callback. The listener stops capture at end of speech, sends either the
 * first recognized match or "ERROR" to Unity's "SceneController" object through
 * "u_get_speech_text", and destroys the recognizer after a result or an error. setContext must be
 * called before startSpeech, since the context is read from a static field. The RecognitionService
 * overrides only defer to the superclass or do nothing.
 */
package com.renriza.unity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class SpeechToText extends RecognitionService
{
    public static UnityPlayer mUnityPlayer;
    /**
     * Holds the most recently constructed SpeechToText, because the constructor overwrites it
     * whether called by instance() or otherwise.
     */
    private static SpeechToText instance;
    /**
     * Replaced on each startSpeech call; the listener always acts on whichever recognizer is
     * currently stored here.
     */
    public static SpeechRecognizer m_EngineSR;
    /**
     * Passed to createSpeechRecognizer; remains null until setContext is called.
     */
    private static Context mContext;

    /**
     * Creates an instance only when none exists; otherwise returns the one last stored by the
     * constructor.
     */
    public static SpeechToText instance()
    {
        if(instance == null)
            instance = new SpeechToText();

        return instance;
    }

    public SpeechToText()
    {
        instance = this;
    }

    public static void setContext(Context context)
    {
        mContext = context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStartListening(Intent recognizerIntent, Callback listener) {

    }

    @Override
    protected void onCancel(Callback listener) {

    }

    @Override
    protected void onStopListening(Callback listener) {

    }

    public static void startSpeech()
    {
        // The free-form language model asks the recognizer for general dictation rather than short
        // search-style queries.
        Intent recognizer_intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizer_intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

        // Each call creates a fresh recognizer and stores it in the shared field the listener
        // later stops and destroys.
        m_EngineSR = SpeechRecognizer.createSpeechRecognizer(mContext);
        // The listener is attached before startListening so that callbacks from this session reach
        // it.
        m_EngineSR.setRecognitionListener(listener);
        m_EngineSR.startListening(recognizer_intent);
    }

    // Forwards recognition results and errors to the Unity scene controller
    static RecognitionListener listener = new RecognitionListener()
    {
        @Override
        public void onReadyForSpeech(Bundle params) {

        }

        @Override
        public void onBeginningOfSpeech() {

        }

        @Override
        public void onRmsChanged(float rmsdB) {

        }

        @Override
        public void onBufferReceived(byte[] buffer) {

        }

        @Override
        public void onEndOfSpeech() {
            // Ends audio capture once speech stops; the recognizer then still delivers either
            // results or an error to this listener.
            m_EngineSR.stopListening();
        }

        @Override
        public void onError(int error) {
            // The recognizer is destroyed first. Every error code, including unlisted ones through
            // the default branch, sends the same "ERROR" string to Unity.
            m_EngineSR.destroy();
            switch (error)
            {
                case SpeechRecognizer.ERROR_AUDIO:
                    mUnityPlayer.UnitySendMessage("SceneController","u_get_speech_text","ERROR");
                    break;
                case SpeechRecognizer.ERROR_CLIENT:
                    mUnityPlayer.UnitySendMessage("SceneController","u_get_speech_text","ERROR");
                    break;
                case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                    mUnityPlayer.UnitySendMessage("SceneController","u_get_speech_text","ERROR");
                    break;
                case SpeechRecognizer.ERROR_NETWORK:
                    mUnityPlayer.UnitySendMessage("SceneController","u_get_speech_text","ERROR");
                    break;
                case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                    mUnityPlayer.UnitySendMessage("SceneController","u_get_speech_text","ERROR");
                    break;
                case SpeechRecognizer.ERROR_NO_MATCH:
                    mUnityPlayer.UnitySendMessage("SceneController","u_get_speech_text","ERROR");
                    break;
                case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                    mUnityPlayer.UnitySendMessage("SceneController","u_get_speech_text","ERROR");
                    break;
                case SpeechRecognizer.ERROR_SERVER:
                    mUnityPlayer.UnitySendMessage("SceneController","u_get_speech_text","ERROR");
                    break;
                case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                    mUnityPlayer.UnitySendMessage("SceneController","u_get_speech_text","ERROR");
                    break;
                default:
                    mUnityPlayer.UnitySendMessage("SceneController","u_get_speech_text","ERROR");
                    break;
            }
        }

        @Override
        public void onResults(Bundle results) {
            // Element 0 is the recognizer's highest-ranked candidate, and it becomes the message
            // argument Unity receives.
            ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            mUnityPlayer.UnitySendMessage("SceneController","u_get_speech_text",matches.get(0));
            // Cleanup happens only after the text has been sent. onDestroy on the stored instance
            // runs just the superclass hook.
            m_EngineSR.destroy();
            instance.onDestroy();
        }

        @Override
        public void onPartialResults(Bundle partialResults) {

        }

        @Override
        public void onEvent(int eventType, Bundle params) {

        }
    };
}
