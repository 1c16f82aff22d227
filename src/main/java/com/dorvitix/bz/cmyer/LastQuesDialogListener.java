/*
 * Confirm handler for the resume dialog in StrengThenActivity. It closes the dialog and opens
 * QuesActivityRe in "EX" practice with mode "last". It passes the saved quesId and the
 * knowledgeType given at construction, so the session continues at that question.
 */
package com.dorvitix.bz.cmyer;

import android.content.DialogInterface;
import android.content.Intent;

class LastQuesDialogListener implements DialogInterface.OnClickListener
{
    final StrengThenActivity activity;
    private final int knowledgeType;
    private final int quesId;

    LastQuesDialogListener(StrengThenActivity activity, int quesId, int knowledgeType)
    {
        this.activity = activity;
        this.quesId = quesId;
        this.knowledgeType = knowledgeType;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        Intent intent = new Intent(activity, QuesActivityRe.class);
        intent.putExtra("sub", activity.subjectId);
        intent.putExtra("mode", "last");
        intent.putExtra("ques_id", quesId);
        intent.putExtra("knowledgeType", knowledgeType);
        intent.putExtra("Ques", "EX");
        activity.startActivity(intent);
    }
}
