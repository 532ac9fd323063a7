/*
 * Holds an interactive item's question, its two type strings, background and answers, all set
 * privately so that other code only reads them.
 */
package com.renriza.model.tock

class DataTockInteractive {

    var tock_interactive_answers: List<TockInteractiveAnswer>? = null
        private set

    var tock_interactive_background: String? = null
        private set

    var tock_interactive_question: String? = null
        private set

    var tock_interactive_question_type: String? = null
        private set

    var tock_interactive_type: String? = null
        private set

    /**
     * Because this class is inner, each answer holds a reference to an outer DataTockInteractive.
     */
    inner class TockInteractiveAnswer {

        var answer_id: String? = null
            private set

        var answer_name: String? = null
            private set

    }
}
