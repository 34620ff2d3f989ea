/*
 * Shows a list of parent review questions, each with a checkbox that, when ticked, expands a
 * nested non-scrolling list of child questions served by a SurveyQuestionsAdapter. Checked state
 * lives in mQuestionsMap, not in the views. Ticking a parent adds its id as a key, unticking
 * removes it, and each radio answer from a child list arrives through onRadioChecked and is stored
 * under its parent's key. onBindViewHolder rebuilds each row from that map so recycled rows show
 * the right state, and getQuestionAnswers hands the map to the caller.
 */
package com.synera.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synera.android.R;
import com.synera.android.models.surveys.Question;
import com.synera.android.sharedresources.Logger;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class LineItemQuestionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SurveyQuestionsAdapter.RadioCheckedListener {

    private Context mContext;
    private List<Question> mReviewQuestion;
    static final String TAG = LineItemQuestionsAdapter.class.getSimpleName();
    /**
     * Maps a parent question id, as a string, to that parent's child answers keyed by child id. A
     * ticked parent with no answers yet maps to null; for example ticking parent 7 gives {"7":
     * null}, and answering child 12 with "Yes" then gives {"7": {"12": "Yes"}}.
     */
    private HashMap<String, HashMap<String, String>> mQuestionsMap;

    public LineItemQuestionsAdapter(Context context, List<Question> reviewQuestion) {
        this.mContext = context;
        this.mReviewQuestion = reviewQuestion;
        this.mQuestionsMap = new HashMap<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View lineItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_review_question, parent, false);
        return new LineItemQuestionHolder(lineItem,mReviewQuestion);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Question question = mReviewQuestion.get(position);
        LineItemQuestionHolder lineItemHolder = (LineItemQuestionHolder) holder;
        lineItemHolder.mQuestionText.setText(question.getQuestion());
        // Restore this question's checked state and child list without triggering the old listener.
        lineItemHolder.mCheckBox.setOnCheckedChangeListener(null);
        // A parent counts as checked exactly when its id is a key in the map, even one mapped to
        // null.
        boolean checked = mQuestionsMap.containsKey(String.valueOf(question.getId()));
        lineItemHolder.mCheckBox.setChecked(checked);
        // Only checked rows get a child adapter; unchecked rows get null, so a recycled row drops
        // the children of the question it showed before.
        lineItemHolder.mSurveyQuestionsAdapter = checked ? new SurveyQuestionsAdapter(mContext,
                question.getId(), question.getChildQuestions(), this) : null;
        lineItemHolder.mChildQuestions.setAdapter(lineItemHolder.mSurveyQuestionsAdapter);
        // Listeners are attached after setChecked, so restoring the state above does not run
        // addCheckedQuestion, which would replace the answers already stored for this parent with
        // null.
        setCheckBoxListener(holder,position,this);
    }

    /**
     * Wires the checkbox and the header of one row. Both listeners use the position captured at
     * bind time to look up the question.
     */
    private void setCheckBoxListener(final RecyclerView.ViewHolder holder, final Integer position, final SurveyQuestionsAdapter.RadioCheckedListener radioCheckedListener) {
        LineItemQuestionHolder lineItemHolder = (LineItemQuestionHolder) holder;
        lineItemHolder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking builds a fresh child adapter and records the parent with a null answer
                // map, replacing any answers stored under it before.
                if(isChecked){
                    ((LineItemQuestionHolder) holder).mSurveyQuestionsAdapter = new SurveyQuestionsAdapter(mContext,
                            mReviewQuestion.get(position).getId(),
                            mReviewQuestion.get(position).getChildQuestions(), radioCheckedListener);

                    ((LineItemQuestionHolder) holder).mChildQuestions.setAdapter(((LineItemQuestionHolder) holder).mSurveyQuestionsAdapter);
                    addCheckedQuestion(position);
                    mReviewQuestion.get(position).setSelected(true);
                }else{
                    ((LineItemQuestionHolder) holder).mSurveyQuestionsAdapter = null;
                    ((LineItemQuestionHolder) holder).mChildQuestions.setAdapter(null);
                    // Unticking drops the parent's key together with every child answer stored
                    // under it, so ticking it again starts empty.
                    removeUnCheckedQuestions(position);
                    mReviewQuestion.get(position).setSelected(false);
                }
            }
        });

        // Tapping the header only toggles the checkbox, which then runs the change listener above,
        // so header and checkbox follow the same path.
        lineItemHolder.mHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(((LineItemQuestionHolder) holder).mCheckBox.isChecked()){
                    ((LineItemQuestionHolder) holder).mCheckBox.setChecked(false);
                }else{
                    ((LineItemQuestionHolder) holder).mCheckBox.setChecked(true);
                }
            }
        });
    }


    /**
     * Called by a child adapter when a radio option is picked. A parent that is missing or mapped
     * to null gets a new inner map; otherwise the answer is added, or overwrites an earlier one
     * for the same child id. A parent that was never ticked also gets an entry this way.
     */
    @Override
    public void onRadioChecked(@Nullable String option, Integer qID, Integer parentID) {
        if(mQuestionsMap.get(String.valueOf(parentID))!=null){
            HashMap<String, String> parentQuestion = mQuestionsMap.get(String.valueOf(parentID));
            parentQuestion.put(String.valueOf(qID),option);
            mQuestionsMap.put(String.valueOf(parentID),parentQuestion);
            Logger.d(TAG, "Added Child Question (EXISTING): " + qID + " to Parent: " + parentID);
        }else{
            HashMap<String, String> parentQuestion = new HashMap<>();
            parentQuestion.put(String.valueOf(qID),option);
            mQuestionsMap.put(String.valueOf(parentID),parentQuestion);
            Logger.d(TAG, "Added Child Question (NEW): " + qID + " to Parent: " + parentID);
        }
    }

    private void addCheckedQuestion(Integer position) {
        mQuestionsMap.put(String.valueOf(mReviewQuestion.get(position).getId()),null);
        Logger.d(TAG,"ADDED PARENT QUESTION: "+String.valueOf(mReviewQuestion.get(position)));
    }


    private void removeUnCheckedQuestions(Integer position) {
        if(mQuestionsMap.containsKey(String.valueOf(mReviewQuestion.get(position).getId()))){
            mQuestionsMap.remove(String.valueOf(mReviewQuestion.get(position).getId()));
            Logger.d(TAG,"REMOVED PARENT QUESTION: "+String.valueOf(mReviewQuestion.get(position)));
        }
    }

    /**
     * Returns the field itself, not a copy, so later ticks and answers also show up in a map
     * already handed out.
     */
    public HashMap<String, HashMap<String, String>> getQuestionAnswers() {
        if(mQuestionsMap!=null){
            Logger.d(TAG, "QUESTIONMAP: " + new JSONObject(mQuestionsMap).toString());
        }
        return mQuestionsMap;
    }

    @Override
    public int getItemCount() {
        return mReviewQuestion.size();
    }

    public static class LineItemQuestionHolder extends RecyclerView.ViewHolder {

        RelativeLayout mHeaderLayout;
        TextView mQuestionText;
        CheckBox mCheckBox;
        RecyclerView mChildQuestions;
        SurveyQuestionsAdapter mSurveyQuestionsAdapter;
        List<Question> mReviewQuestion;

        public LineItemQuestionHolder(View itemView, List<Question> reviewQuestion) {
            super(itemView);
            mSurveyQuestionsAdapter = null;
            this.mReviewQuestion = reviewQuestion;
            mHeaderLayout =  itemView.findViewById(R.id.header_layout);
            mQuestionText = itemView.findViewById(R.id.item_question);
            mCheckBox = itemView.findViewById(R.id.item_checkbox);
            mChildQuestions = itemView.findViewById(R.id.item_child_recycler_view);

            // Vertical scrolling is turned off on the nested list so it does not take vertical
            // drags on its own.
            CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(itemView.getContext());
            layoutManager.setScrollEnabled(false);
            mChildQuestions.setLayoutManager(layoutManager);
        }

        public class CustomLinearLayoutManager extends LinearLayoutManager {

            private boolean isScrollEnabled = true;

            public CustomLinearLayoutManager(Context context) {
                super(context);
            }

            public void setScrollEnabled(boolean flag) {
                this.isScrollEnabled = flag;
            }

            /**
             * Vertical scrolling is allowed only when both the flag and the base manager allow it.
             */
            @Override
            public boolean canScrollVertically() {
                //Similarly you can customize "canScrollHorizontally()" for managing horizontal scroll
                return isScrollEnabled && super.canScrollVertically();
            }
        }


    }
}
