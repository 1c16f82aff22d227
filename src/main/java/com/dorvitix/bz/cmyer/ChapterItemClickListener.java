/*
 * Handles a tap on a chapter in ErrorClassificationActivity. It stores the tapped position in
 * selectedPosition, then opens QuesActivityRe in "Mistakes" mode for that chapter's id. The
 * question list starts "new" and is limited to the activity's current subject.
 */
package com.dorvitix.bz.cmyer;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.solnero.model.ExamInfo;

class ChapterItemClickListener implements AdapterView.OnItemClickListener
{
    final ErrorClassificationActivity activity;

    ChapterItemClickListener(ErrorClassificationActivity activity)
    {
        this.activity = activity;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        activity.selectedPosition = position;
        ExamInfo chapter = activity.chapterAdapter.getChapter(position);
        Intent intent = new Intent(activity, QuesActivityRe.class);
        intent.putExtra("Ques", "Mistakes");
        intent.putExtra("ChapterId", chapter.getId());
        intent.putExtra("mode", "new");
        intent.putExtra("sub", activity.subjectId);
        activity.startActivity(intent);
    }
}
