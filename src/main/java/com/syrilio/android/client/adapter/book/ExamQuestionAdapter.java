/*
 * Shows one editable question per row, and sends every edit to OnFieldChangeListener and every
 * delete tap to OnDeleteListener. Listeners are attached once per row view, when it is created.
 * They read the holder's position and binding flag when they fire. getView sets the flag while it
 * fills the row, so its own setText and check calls are not reported. The adapter never writes
 * into the BookExam items itself; the change listener has to store each value, or the next bind
 * shows the old one.
 */
package com.syrilio.android.client.adapter.book;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.model.BookExam;

import java.util.ArrayList;

/**
 * 出题列表: one editable question per row (title, options A to D, the correct option and a delete
 * button). Every edit is reported at once through OnFieldChangeListener with the row's position.
 */
public class ExamQuestionAdapter extends BaseAdapter {

    /**
     * The field of a question that changed.
     */
    public enum FieldType {
        /**
         * CORRECT is reported with the chosen RadioButton's tag as text. The other values are
         * reported with the field's full current text.
         */
        TITLE, CONTENT_A, CONTENT_B, CONTENT_C, CONTENT_D, CORRECT
    }

    private LayoutInflater inflater;
    /**
     * Kept by reference and only read here. Edits reach these questions only if the change
     * listener writes them back.
     */
    private ArrayList<BookExam> questions;
    private OnDeleteListener deleteListener;
    private OnFieldChangeListener changeListener;

    public ExamQuestionAdapter(Context context, ArrayList<BookExam> questions) {
        this.questions = questions;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Object getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            // Watchers and click listeners are added only in this branch, so recycling a row never
            // stacks duplicate listeners.
            convertView = inflater.inflate(R.layout.item_book_exam_question, null);
            holder = new ViewHolder();
            holder.numberText = (TextView) convertView.findViewById(R.id.exam_number);
            holder.deleteView = convertView.findViewById(R.id.exam_delete);
            holder.titleEdit = (EditText) convertView.findViewById(R.id.exam_title);
            holder.contentAEdit = (EditText) convertView.findViewById(R.id.exam_content_a);
            holder.contentBEdit = (EditText) convertView.findViewById(R.id.exam_content_b);
            holder.contentCEdit = (EditText) convertView.findViewById(R.id.exam_content_c);
            holder.contentDEdit = (EditText) convertView.findViewById(R.id.exam_content_d);
            holder.correctGroup = (RadioGroup) convertView.findViewById(R.id.exam_correct_group);
            // The watchers read the holder's position when they fire, so a recycled row reports
            // the question it shows now.
            holder.titleEdit.addTextChangedListener(new FieldWatcher(holder, FieldType.TITLE));
            holder.contentAEdit.addTextChangedListener(new FieldWatcher(holder, FieldType.CONTENT_A));
            holder.contentBEdit.addTextChangedListener(new FieldWatcher(holder, FieldType.CONTENT_B));
            holder.contentCEdit.addTextChangedListener(new FieldWatcher(holder, FieldType.CONTENT_C));
            holder.contentDEdit.addTextChangedListener(new FieldWatcher(holder, FieldType.CONTENT_D));
            holder.correctGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Skips the events caused by bind's clearCheck and setChecked, and the -1 that
                    // clearCheck reports when nothing is checked.
                    if (holder.binding || checkedId == -1) {
                        return;
                    }
                    // The button's tag is sent as the value. String.valueOf turns a null tag into
                    // the text null.
                    RadioButton checked = (RadioButton) group.findViewById(checkedId);
                    if (changeListener != null && checked != null) {
                        changeListener.onFieldChanged(holder.position, FieldType.CORRECT,
                                String.valueOf(checked.getTag()));
                    }
                }
            });
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteListener != null) {
                        // holder.position is read at tap time, so the delete names the question
                        // the row shows now.
                        deleteListener.onDelete(holder.position);
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BookExam question = questions.get(position);
        // Filling the row must not report the values back as edits.
        holder.binding = true;
        holder.position = position;
        // Numbers are 1-based: position 0 shows 题目1.
        holder.numberText.setText("题目" + (position + 1));
        holder.titleEdit.setText(question.getTitle());
        holder.contentAEdit.setText(question.getContentA());
        holder.contentBEdit.setText(question.getContentB());
        holder.contentCEdit.setText(question.getContentC());
        holder.contentDEdit.setText(question.getContentD());
        // Cleared first so a recycled row does not keep the previous question's choice. If correct
        // is null or matches no button's tag, no button stays checked.
        holder.correctGroup.clearCheck();
        String correct = question.getCorrect();
        for (int i = 0; i < holder.correctGroup.getChildCount(); i++) {
            View child = holder.correctGroup.getChildAt(i);
            // Matches by equals against each button's tag, so only a tag equal to the correct
            // value gets checked.
            if (child instanceof RadioButton && correct != null && correct.equals(child.getTag())) {
                ((RadioButton) child).setChecked(true);
            }
        }
        // Reset only after every field is filled. From here on, user edits are reported.
        holder.binding = false;
        return convertView;
    }

    public void setDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setChangeListener(OnFieldChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * One per EditText per row view. It keeps the holder rather than a position, so it follows the
     * row through recycling.
     */
    private class FieldWatcher implements TextWatcher {
        private final ViewHolder holder;
        private final FieldType type;

        FieldWatcher(ViewHolder holder, FieldType type) {
            this.holder = holder;
            this.type = type;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // afterTextChanged also fires for bind's setText, which the binding flag filters out.
            // User edits send the field's whole text, not just the change.
            if (!holder.binding && changeListener != null) {
                changeListener.onFieldChanged(holder.position, type, s.toString());
            }
        }
    }

    private class ViewHolder {
        /**
         * Index of the question this row shows, rewritten on every bind.
         */
        private int position;
        /**
         * True only while getView is filling the row.
         */
        private boolean binding;
        private TextView numberText;
        private View deleteView;
        private EditText titleEdit;
        private EditText contentAEdit;
        private EditText contentBEdit;
        private EditText contentCEdit;
        private EditText contentDEdit;
        private RadioGroup correctGroup;
    }

    public interface OnDeleteListener {
        void onDelete(int position);
    }

    public interface OnFieldChangeListener {
        /**
         * Called on each keystroke with the field's full text. The listener must store it in the
         * question, or the next bind puts the old value back.
         */
        void onFieldChanged(int position, FieldType type, String input);
    }
}
