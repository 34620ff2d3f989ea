package com.synera.android.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.synera.android.R;
import com.synera.android.models.surveys.Question;
import com.synera.android.sharedresources.Logger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom adapter class which inflates each individual yes/no question in the survey.
 */
public class SurveyQuestionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    static final String TAG = "SurveyQuestionsAdapter";
    private Context mContext;
    private List<Question> mQuestions;
    private RadioCheckedListener mRadioCheckedListner;
    private Integer mParentQuestionId;
    /*
    key => value pairs : { questionId String , answer String }
     */
    private JSONObject answersMap;

    /**
     * Standard constructor
     * @param context context used for loading animations
     * @param questions a list of {@link Question}
     */
    public SurveyQuestionsAdapter(Context context, List<Question> questions) {
        mContext = context;
        mQuestions = questions;
        answersMap = new JSONObject();
    }

    /**
     * This constructor is used to implement second level questions i.e questions which cater a particular
     * answer of a parent question.
     *
     * No checks are performed here, so each question passed to this constructor
     * must belong to some answer of the parent question.
     *
     * @param mContext context used for loading animations
     * @param parentQuestionId all the question in the list are cater to this parent question id
     * @param questions a list of {@link Question}
     * @param listener a listener notified whenever an answer is chosen
     */
    public SurveyQuestionsAdapter(Context mContext, Integer parentQuestionId, List<Question> questions, RadioCheckedListener listener) {
        this.mContext = mContext;
        this.mQuestions = questions;
        this.mRadioCheckedListner = listener;
        this.mParentQuestionId = parentQuestionId;
        answersMap = new JSONObject();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_question, parent, false);
        return new QuestionsHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final Question question = mQuestions.get(position);
        QuestionsHolder questionsHolder = (QuestionsHolder) holder;

        // Bind question text to each list item
        questionsHolder.mQuestionText.setText(question.getQuestion());

        // Restore the saved answer for this question without notifying the listener.
        questionsHolder.mRadioGroup.setOnCheckedChangeListener(null);
        String savedAnswer = answersMap.optString(String.valueOf(question.getId()));
        if ("yes".equals(savedAnswer)) {
            questionsHolder.mRadioGroup.check(R.id.radio_yes);
        } else if ("no".equals(savedAnswer)) {
            questionsHolder.mRadioGroup.check(R.id.radio_no);
        } else {
            questionsHolder.mRadioGroup.clearCheck();
        }

        // Provide a listener for the radio group choices.
        questionsHolder.mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.radio_yes:
                        onRadioChecked("yes", position);
                        break;
                    case R.id.radio_no:
                        onRadioChecked("no", position);
                        break;
                }
            }
        });

        // Add slight animation to list item
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_right);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setStartOffset(position * 100);
        questionsHolder.itemView.setAnimation(animation);
    }

    private void onRadioChecked(@Nullable String answer, int questionPosition) {
        // Save the selected option into the answers JSON object.
        try {
            if (questionPosition < mQuestions.size()){
                Logger.d(TAG, "INDIVIDUAL: " + mQuestions.get(questionPosition).getId() + " : " + answer);
                answersMap.put(String.valueOf(mQuestions.get(questionPosition).getId()), answer);
                Logger.d(TAG, "CUMULATIVE: " + answersMap.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable(TAG + " \n" + e.toString()));
        }
        // a listener which might be set by the caller
        if (mRadioCheckedListner != null) {
            // send back the answer chosen
            mRadioCheckedListner.onRadioChecked(answer, mQuestions.get(questionPosition).getId(), mParentQuestionId);
        }

    }


    public JSONObject getAnswers() {
        return answersMap;
    }



    @Override
    public int getItemCount() {
        return mQuestions.size();
    }


    public interface RadioCheckedListener {
        public void onRadioChecked(@Nullable String answer, Integer questionId, Integer parentQuestionId);
    }

    /**
     * View holder for each question item. The layout file is R.layout.list_item_question.
     */
    public static class QuestionsHolder extends RecyclerView.ViewHolder {
        TextView mQuestionText;
        RadioGroup mRadioGroup;

        public QuestionsHolder(View itemView) {
            super(itemView);
            mQuestionText = (TextView) itemView.findViewById(R.id.survey_question);
            mRadioGroup = (RadioGroup) itemView.findViewById(R.id.radio_group);
        }
    }

}
