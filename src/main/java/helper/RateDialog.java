/*
 * Rating overlay that starts hidden and appears when show is called. Any change to the RatingBar
 * goes to rate: five stars store a flag and open the store page, and every rating closes the
 * dialog. The later button only closes it.
 */
package helper;

import android.app.Activity;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cytatix.supermarketsortingpuzzle.R;

import storage.LocalStorage;

/**
 * Asks the player to rate the game. Five stars open the store page and are remembered, so the
 * dialog is not shown again; any other choice only closes it.
 */
public class RateDialog extends FrameLayout {
    private final Activity activity;

    public RateDialog(Activity activity, AttributeSet attrs) {
        super(activity, attrs);
        this.activity = activity;
        setBackgroundColor(0x99000000);
        setClickable(true);
        // Built invisible, so it must already be added to a layout before show can make it appear.
        setVisibility(INVISIBLE);
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setPadding(48, 48, 48, 48);
        TextView title = new TextView(activity);
        title.setText(R.string.rate_title);
        title.setTextColor(0xFF202020);
        panel.addView(title);
        RatingBar ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        // Each rating change reaches rate whether or not it came from the user, so a single tap
        // both records the choice and closes the dialog.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                rate(rating);
            }
        });
        panel.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        Button later = new Button(activity);
        later.setText(R.string.rate_later);
        later.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        panel.addView(later);
        addView(panel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void show() {
        setVisibility(VISIBLE);
        // bringToFront raises the dialog above its siblings in the same parent only.
        bringToFront();
    }

    /**
     * Package-private. Example: 5.0 stores the flag and opens the store, while 4.0 only closes the
     * dialog.
     */
    void rate(float rating) {
        if (rating >= 5f) {
            // The flag is stored before the store opens, so it is kept even if opening the store
            // fails, because ReviewPrompt catches that failure.
            LocalStorage.putString("rate_five_star", "true");
            ReviewPrompt.show(activity);
        }
        dismiss();
    }

    private void dismiss() {
        // Does nothing when the dialog is already detached, so calling it more than once has no
        // effect.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
