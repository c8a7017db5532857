/*
 * Sets a new number password by asking for it twice. m_stage moves from STEP_FIRST to STEP_CONFIRM
 * on the continue button, and updateStage sets the title, step image and button text for each
 * stage. A matching second entry is stored encoded. A mismatch shows a message and, after two
 * seconds, a Timer task resets to the first stage. The in-step flag decides where a successful
 * save leads: on to SetSecurityQuestionActivity during setup, or a toast and finish otherwise.
 */
package com.cyvelor.appslocker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.cyvelor.common.LanguageActivity;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

import util.PreferenceStore;

public class SetNumberPasswordActivity extends LanguageActivity implements NumberKeypad.KeypadListener, View.OnClickListener
{
    private static final int STEP_FIRST = 0;
    private static final int STEP_CONFIRM = 1;
    private static final int STEP_MISMATCH = 2;
    private NumberKeypad m_keypad;
    Button m_continueButton;
    ImageView m_stepImage;
    @Nullable
    View m_vTitle;

    /**
     * Current stage; every change is followed by updateStage so the views match it.
     */
    int m_stage = STEP_FIRST;
    String m_firstPassword;

    @Nullable
    InterstitialAd m_interstitialAd = null;


    private void updateStage() {
        switch (m_stage) {
            case STEP_FIRST:
                m_keypad.passwordTitle.setText(R.string.number_enter_new_password);
                m_stepImage.setImageResource(R.drawable.step1);
                m_continueButton.setText(R.string.common_dialog_continue);
                break;
            case STEP_CONFIRM:
                m_keypad.passwordTitle.setText(R.string.number_enter_new_password_again);
                m_stepImage.setImageResource(R.drawable.step2);
                m_continueButton.setText(R.string.common_dialog_ok);
                break;
            case STEP_MISMATCH:
                m_keypad.passwordTitle.setText(R.string.pwd_not_match);
                m_continueButton.setText(R.string.common_dialog_ok);
                break;
        }
        // During setup the step image is shown and the title is not touched. Outside setup the
        // image is hidden and the title shown. STEP_MISMATCH keeps whichever step image was set
        // before.
        if(PasswordSettings.isPwdInStep(this))
            m_stepImage.setVisibility(View.VISIBLE);
        else
        {
            m_stepImage.setVisibility(View.INVISIBLE);
            m_vTitle.setVisibility(View.VISIBLE);
        }
    }

    public void onExit() {
        finish();
    }

    /**
     * Only the first entry has a length rule: "123" hides the continue button and "1234" shows it.
     * In the confirm stage the button stays visible, so any entry can be submitted for comparison.
     */
    public void onPasswordChanged(String password)
    {
        if(m_stage == STEP_FIRST)
        {
            if(password == null || password.length() < 4)
                m_continueButton.setVisibility(View.INVISIBLE);
            else
                m_continueButton.setVisibility(View.VISIBLE);
        }
    }

    public void onForgotPassword()
    {
    }

    private Timer m_resetTimer = new Timer();
    private TimerTask m_resetTask = null;
    /**
     * The Timer fires on its own thread, so the reset is posted to the UI thread. The null check
     * skips it if onDestroy has already cleared m_keypad. Passing null to onPasswordChanged hides
     * the continue button again.
     */
    void scheduleReset() {
        m_resetTask = new TimerTask() {
            public void run() {
                SetNumberPasswordActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        if(SetNumberPasswordActivity.this.m_keypad != null) {
                            SetNumberPasswordActivity.this.m_stage = STEP_FIRST;
                            SetNumberPasswordActivity.this.m_keypad.passwordEditor.getEditableText().clear();
                            SetNumberPasswordActivity.this.onPasswordChanged(null);
                            updateStage();
                        }
                    }});
            }
        };
        m_resetTimer.schedule(m_resetTask, 2000/*ms*/);
    }

    public void onClick (View view) {
        int id = view.getId();
        switch(id)
        {
            case R.id.right_button:
                if(m_stage == STEP_FIRST)
                {
                    // The first entry is kept in memory only, and the editor is cleared for the
                    // confirm entry.
                    m_firstPassword = m_keypad.passwordEditor.getEditableText().toString();
                    m_stage = STEP_CONFIRM;
                    m_keypad.passwordEditor.getEditableText().clear();
                }
                else if(m_stage == STEP_CONFIRM)
                {
                    String confirmPassword = m_keypad.passwordEditor.getEditableText().toString();
                    boolean bMatched = true;
                    // On mismatch the stage becomes STEP_MISMATCH, so updateStage shows
                    // pwd_not_match until scheduleReset returns to STEP_FIRST about two seconds
                    // later.
                    if (confirmPassword == null || confirmPassword.equals(m_firstPassword) == false) {
                        bMatched = false;
                        m_stage = STEP_MISMATCH;
                        scheduleReset();
                    }
                    if (bMatched) {
                        String pwd = PreferenceStore.encode("pattern_lock", confirmPassword);
                        PasswordSettings.setNumberPassword(this, pwd);
                        if (PasswordSettings.isPwdInStep(this)) {
                            startActivity(new Intent(this, SetSecurityQuestionActivity.class));
                            Toast.makeText(this, R.string.num_pwd_saved, Toast.LENGTH_LONG).show();
                            finish();
                        }
                        else {
                            // With no interstitial loaded, the toast is shown and the screen
                            // finishes.
                            if(m_interstitialAd != null) {
                                m_interstitialAd.show(this);
                            } else {
                                Toast.makeText(this, R.string.num_pwd_saved, Toast.LENGTH_LONG).show();
                                finish();
                            }
                        }
                    }
                }
                // Runs after every continue click so the title and buttons follow the new stage.
                updateStage();
                break;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_number_pwd_activity);
        m_stage = STEP_FIRST;
        final View view = findViewById(R.id.parent_layout);
        m_keypad = new NumberKeypad(view);
        m_keypad.setListener(this);
        // The forgot-password link is hidden because no password is being checked here.
        m_keypad.forgetPwdView.setVisibility(View.GONE);
        m_continueButton = findViewById(R.id.right_button);
        m_continueButton.setText(R.string.common_dialog_continue);
        m_continueButton.setVisibility(View.INVISIBLE);
        m_continueButton.setOnClickListener(this);
        m_stepImage = findViewById(R.id.step_image);
        m_vTitle = findViewById(R.id.title);

        updateStage();

        m_interstitialAd = null;
        PasswordSettings.isPwdInStep(this);
    }

    @Override
    protected void onDestroy()
    {
        m_keypad = null;
        m_continueButton = null;
        m_stepImage = null;
        m_vTitle = null;
        m_firstPassword = null;
        // Timer.cancel drops a pending reset task and stops the timer thread, so no reset runs
        // against a destroyed screen.
        m_resetTimer.cancel();
        super.onDestroy();
    }
}
