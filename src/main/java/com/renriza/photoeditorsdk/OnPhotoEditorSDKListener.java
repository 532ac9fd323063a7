package com.renriza.photoeditorsdk;

/**
 * Told about the views PhotoEditorSDK adds, moves and removes, and about brush strokes.
 */
public interface OnPhotoEditorSDKListener {

    /** A text view was tapped; gives its text and colour so it can be edited. */
    void onEditTextChangeListener(String text, int colorCode);

    void onAddViewListener(ViewType viewType, int numberOfAddedViews);

    void onRemoveViewListener(int numberOfAddedViews);

    /** A view started moving, or a brush stroke started. */
    void onStartViewChangeListener(ViewType viewType);

    /** A view stopped moving, or a brush stroke ended. */
    void onStopViewChangeListener(ViewType viewType);
}
