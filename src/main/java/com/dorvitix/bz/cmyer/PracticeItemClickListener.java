/*
 * Handles taps on StrengThenActivity's practice list, where each position above 0 maps to
 * itemAdapter entry position - 1. An "ex" row reads the user's saved answer record for the
 * subject, car type and practice type. It then either starts new practice or lets showResumeDialog
 * offer to continue. An "ans" row opens the answer view for its knowledge type.
 */
package com.dorvitix.bz.cmyer;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.solnero.db.DbRecords;
import com.solnero.model.AnswerRecord;
import com.solnero.model.PracticeItem;

import java.util.List;

class PracticeItemClickListener implements AdapterView.OnItemClickListener
{
    final StrengThenActivity activity;

    PracticeItemClickListener(StrengThenActivity activity)
    {
        this.activity = activity;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        // Position 0 does nothing; tapping position 3 selects and opens item 2.
        if (position > 0)
        {
            activity.categoryAdapter.setSelectedPosition(-1);
            activity.itemAdapter.setSelectedPosition(position - 1);
            PracticeItem item = (PracticeItem)activity.itemAdapter.getItem(position - 1);

            if (item.getType().equals("ex"))
            {
                // practice type key stored with the answer record
                String pracType = null;

                // Knowledge types 1 to 4 map to the four prac_type keys; any other type leaves
                // pracType null as the query's fourth argument.
                switch (item.getKnowledgeType())
                {
                case 1:
                    pracType = "wz";
                    break;

                case 2:
                    pracType = "tp";
                    break;

                case 3:
                    pracType = "pd";
                    break;

                case 4:
                    pracType = "dh";
                    break;

                default:
                    break;
                }

                String[] selectionArgs = new String[4];
                selectionArgs[0] = String.valueOf(activity.subjectId);
                selectionArgs[1] = String.valueOf(activity.carType);
                selectionArgs[2] = activity.userId;
                selectionArgs[3] = pracType;
                String sql = "select * from t_answer_record where km_id=? and autocar_type=?" + "and create_uid=? and prac_type=? ";
                List records = DbRecords.parseAnswerRecords(activity.dbHelper.rawQuery(sql, selectionArgs));
                int quesId;

                // Only the first returned record counts; with none, quesId is 1, handled exactly
                // like a stored 1.
                if (records.size() > 0)
                {
                    quesId = ((AnswerRecord)records.get(0)).getQuesId();
                }
                else
                {
                    quesId = 1;
                }

                // A quesId of 1 starts a new session at once; any other value opens the resume
                // dialog with that id.
                if (quesId == 1)
                {
                    Intent intent = new Intent(activity, QuesActivityRe.class);
                    intent.putExtra("sub", activity.subjectId);
                    intent.putExtra("Ques", "EX");
                    intent.putExtra("mode", "new");
                    intent.putExtra("knowledgeType", item.getKnowledgeType());
                    activity.startActivity(intent);
                }
                else
                {
                    // a previous session exists: let the user resume or start over
                    activity.showResumeDialog(quesId, item.getKnowledgeType());
                }

                // After either branch, ques_id is reset to 1 in the matching records, so another
                // tap before a new id is stored starts fresh without the dialog.
                ContentValues values = new ContentValues();
                values.put("ques_id", 1);
                activity.dbHelper.update("t_answer_record", values, "km_id=? and autocar_type=?and create_uid=? and prac_type=?", selectionArgs);
            }
            else if (item.getType().equals("ans"))
            {
                Intent intent = new Intent(activity, QuesActivityRe.class);
                intent.putExtra("sub", activity.subjectId);
                intent.putExtra("Ques", "ANS");
                intent.putExtra("knowledgeType", item.getKnowledgeType());
                activity.startActivity(intent);
            }
        }
    }
}
