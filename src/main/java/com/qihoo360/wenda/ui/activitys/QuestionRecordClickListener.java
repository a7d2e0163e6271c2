/*
 * Handles the two-tab switch on QuestionRecordActivity and its login button. Ask swaps
 * askListFragment into layout_item and answer swaps in answerListFragment. Each case disables the
 * selected button, giving it white text and a checked background, and re-enables the other button
 * in blue with an unchecked background.
 */
package com.qihoo360.wenda.ui.activitys;

import android.view.View;

import com.qihoo360.wenda.R;

final class QuestionRecordClickListener implements View.OnClickListener {
    private QuestionRecordActivity activity;

    QuestionRecordClickListener(QuestionRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ask:
                activity.fragmentManager.beginTransaction()
                        .replace(R.id.layout_item, activity.askListFragment).commit();
                // Disabling the shown tab's button keeps it from being clicked again until the
                // other tab is chosen.
                activity.askButton.setEnabled(false);
                activity.askButton.setTextColor(0xffffffff);

                activity.askButton
                        .setBackgroundResource(R.drawable.left_checked);

                activity.answerButton.setEnabled(true);
                activity.answerButton.setTextColor(activity.getResources().getColor(R.color.blue));
                activity.answerButton
                        .setBackgroundResource(R.drawable.right_unchecked);
                break;

            case R.id.btn_answer:
                // With no answer fragment the tap does nothing: there is no swap, and both buttons
                // keep their state.
                if (activity.answerListFragment == null) {
                    break;
                }
                activity.fragmentManager.beginTransaction()
                        .replace(R.id.layout_item, activity.answerListFragment)
                        .commit();

                activity.askButton.setEnabled(true);
                activity.askButton.setTextColor(activity.getResources().getColor(R.color.blue));
                activity.askButton
                        .setBackgroundResource(R.drawable.left_unchecked);

                activity.answerButton.setEnabled(false);
                activity.answerButton.setTextColor(0xffffffff);
                activity.answerButton
                        .setBackgroundResource(R.drawable.right_checked);
                break;

            case R.id.btn_login:
                // Login is delegated to the activity's selectOrAddAccount.
                activity.selectOrAddAccount();
                break;
            default:
                break;
        }
    }
}
