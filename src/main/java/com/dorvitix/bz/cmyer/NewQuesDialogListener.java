/*
 * Start-over handler for StrengThenActivity's resume dialog. It closes the dialog and opens
 * QuesActivityRe in "EX" practice with mode "new" for the stored knowledgeType. No ques_id is
 * sent, unlike the resume path.
 */
package com.dorvitix.bz.cmyer;

import android.content.DialogInterface;
import android.content.Intent;

class NewQuesDialogListener implements DialogInterface.OnClickListener
{
    final StrengThenActivity activity;
    private final int knowledgeType;

    NewQuesDialogListener(StrengThenActivity activity, int knowledgeType)
    {
        this.activity = activity;
        this.knowledgeType = knowledgeType;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        Intent intent = new Intent(activity, QuesActivityRe.class);
        intent.putExtra("sub", activity.subjectId);
        intent.putExtra("mode", "new");
        intent.putExtra("knowledgeType", knowledgeType);
        intent.putExtra("Ques", "EX");
        activity.startActivity(intent);
    }
}
