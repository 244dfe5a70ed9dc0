/*
 * Full-screen view that covers the screen with a translucent scrim and centres a white panel
 * holding the agreement text and a close button. The (Context, AttributeSet) constructor lets it
 * be inflated from XML. Pressing close removes it from its parent, and nothing here brings it
 * back.
 */
package helper;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytatix.supermarketsortingpuzzle.R;

/**
 * Full-screen privacy agreement panel; its close button takes it off the screen.
 */
public class FloatingView extends FrameLayout {
    public FloatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Alpha 0x99 dims what lies behind it. Being clickable makes the overlay take the touches,
        // so the screen beneath cannot be tapped while it is shown.
        setBackgroundColor(0x99000000);
        setClickable(true);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setPadding(48, 48, 48, 48);
        TextView text = new TextView(context);
        text.setText(R.string.privacy_agreement);
        text.setTextColor(0xFF202020);
        panel.addView(text);
        Button close = new Button(context);
        close.setText(R.string.close);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(FloatingView.this);
            }
        });
        panel.addView(close);
        // The panel wraps its content and sits in the centre of the full-size overlay.
        addView(panel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
