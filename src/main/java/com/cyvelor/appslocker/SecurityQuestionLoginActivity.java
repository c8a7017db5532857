/*
 * Lets a user who forgot the number password answer the saved security question, then sends them
 * to SetNumberPasswordActivity to choose a new one. onCreate shows the decoded question and, when
 * present, the decoded hint. onClick encodes the typed answer and compares it with the stored
 * encoded answer. A wrong or empty answer shakes the editor and leaves the user on this screen.
 * The black skin is reapplied on every resume.
 */
package com.cyvelor.appslocker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvelor.common.LanguageActivity;
import com.cyvelor.common.skins.SkinSettings;

import util.PreferenceStore;

public class SecurityQuestionLoginActivity extends LanguageActivity implements View.OnClickListener {
    TextView m_questionView;
    EditText m_answerEditor;
    TextView m_hintView;

    /**
     * Always uses SKIN_BLACK for the title bar, background and each text view, whatever skin is
     * chosen elsewhere.
     */
    private void applySkin()
    {
        SkinSettings.setTitleAndBg(this,
                R.id.title,
                R.id.parent_layout, SkinSettings.SKIN_BLACK );
        SkinSettings.setTitleTextColor(this,
                R.id.app_name, SkinSettings.SKIN_BLACK);
        SkinSettings.setNormalTextColor(this,
                R.id.security_question_title, SkinSettings.SKIN_BLACK);
        SkinSettings.setNormalTextColor(this,
                R.id.security_answer_title, SkinSettings.SKIN_BLACK);
        SkinSettings.setNormalTextColor(this,
                R.id.question_text_view, SkinSettings.SKIN_BLACK);
        SkinSettings.setNormalTextColor(this,
                R.id.hint_text_view, SkinSettings.SKIN_BLACK);
    }

    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.left_button)
        {
            finish();
        }
        else if(id == R.id.right_button)
        {
            String answer = m_answerEditor.getEditableText().toString();
            boolean bWrong = true;
            // An empty answer counts as wrong without reading the stored answer.
            if(answer != null && answer.length() != 0) {
                String storedAnswer = PasswordSettings.getSecurityAnswer(this);
                // The comparison is made on encoded strings with the same "pattern_lock" key, not
                // by decoding the stored answer.
                String encodedAnswer = PreferenceStore.encode("pattern_lock", answer);
                if(storedAnswer != null && encodedAnswer != null && storedAnswer.equals(encodedAnswer)) {
                    bWrong = false;
                }
            }
            if(bWrong)
            {
                Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
                m_answerEditor.startAnimation(shake);
            }
            else {
                // With the in-step flag cleared, SetNumberPasswordActivity shows a toast and
                // finishes after saving instead of opening SetSecurityQuestionActivity.
                PasswordSettings.setPwdInStep(this, false);
                startActivity(new Intent(this, SetNumberPasswordActivity.class));
                finish();
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.security_question_activity);
        findViewById(R.id.left_button).setOnClickListener(this);
        findViewById(R.id.right_button).setOnClickListener(this);
        m_questionView = findViewById(R.id.question_text_view);
        m_answerEditor = findViewById(R.id.security_answer_editor);
        m_hintView = findViewById(R.id.hint_text_view);

        String question = PreferenceStore.decode("pattern_lock", PasswordSettings.getSecurityQuestion(this));
        m_questionView.setText(question);

        String hint = PreferenceStore.decode("pattern_lock", PasswordSettings.getSecurityQuestionHint(this));
        // An empty hint leaves the hint view with its layout text. Otherwise the hint is wrapped
        // in the pwd_hint_fmt format.
        if(hint != null && hint.length() > 0)
        {
            hint = getResources().getString(R.string.pwd_hint_fmt, hint);
            m_hintView.setText(hint);
        }
    }

    @Override
    protected void onDestroy()
    {
        m_questionView = null;
        m_answerEditor = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        applySkin();
    }
}
