/*
 * Passes a question's video file to the play callback and ignores questions whose file is empty.
 */
package com.velnoro.wysh.ui.screens.question

import com.velnoro.wysh.data.model.Question

class QuestionItemPlayAction(
    private val question: Question,
    private val onPlayClick: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        if (question.file.isNotEmpty()) {
            onPlayClick(question.file)
        }
    }
}
