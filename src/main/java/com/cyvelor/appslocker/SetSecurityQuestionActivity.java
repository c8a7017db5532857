/*
 * Collects a security question, its answer and an optional hint after the number password has been
 * set. Each value is stored encoded with PreferenceStore, and the in-step flag is then set before
 * moving on to SetPasswordActivity for the pattern. The back button clears the stored number
 * password and returns to SetNumberPasswordActivity so it can be entered again.
 */
package com.cyvelor.appslocker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import com.cyvelor.common.LanguageActivity;

import util.PreferenceStore;

public class SetSecurityQuestionActivity extends LanguageActivity implements View.OnClickListener
{
    Button leftButton;
    Button rightButton;
    EditText questionEditor;
    EditText answerEditor;
    EditText hintEditor;

    private void refresh()
    {
    }

    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.left_button)
        {
            // Stores an empty number password and leaves the in-step flag as it is. This sends the
            // user back to choose the number password again.
            PasswordSettings.setNumberPassword(this, "");
            startActivity(new Intent(this, SetNumberPasswordActivity.class));
            finish();
        }
        else if(id == R.id.right_button)
        {
            String question = questionEditor.getEditableText().toString();
            String answer = answerEditor.getEditableText().toString();
            String hint = hintEditor.getEditableText().toString();
            boolean bWrong = false;
            // The question and answer are required, and the hint is optional. When both are empty,
            // only the question editor shakes.
            if(question == null || question.length() == 0)
                bWrong = true;
            else if(answer == null || answer.length() == 0)
                bWrong = true;
            if(bWrong)
            {
                if(question == null || question.length() == 0)
                {
                    Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
                    questionEditor.startAnimation(shake);
                }
                else if(answer == null || answer.length() == 0)
                {
                    Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
                    answerEditor.startAnimation(shake);
                }
            }
            else {
                question = PreferenceStore.encode("pattern_lock", question);
                PasswordSettings.setSecurityQuestion(this, question);
                answer = PreferenceStore.encode("pattern_lock", answer);
                PasswordSettings.setSecurityAnswer(this, answer);
                // An empty hint is not written, so a hint saved earlier stays in PasswordSettings.
                if(hint != null && hint.length() > 0)
                {
                    hint = PreferenceStore.encode("pattern_lock", hint);
                    PasswordSettings.setSecurityQuestionHint(this, hint);
                }

                // Setting the in-step flag makes SetPasswordActivity skip the old-pattern check,
                // block the back key and end at MainActivity.
                PasswordSettings.setPwdInStep(this, true);
                startActivity(new Intent(this, SetPasswordActivity.class));
                finish();
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_security_question_activity);
        leftButton = findViewById(R.id.left_button);
        rightButton = findViewById(R.id.right_button);
        leftButton.setText(R.string.set_security_question_back);
        rightButton.setText(R.string.common_dialog_continue);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        questionEditor = findViewById(R.id.security_question_editor);
        answerEditor = findViewById(R.id.security_answer_editor);
        hintEditor = findViewById(R.id.pwd_hint_editor);
    }

    protected void onResume() {
        super.onResume();
        refresh();
    }
}
