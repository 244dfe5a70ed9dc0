package res;

import com.cytatix.supermarketsortingpuzzle.R;

public abstract class DrawableIds {
    public static int closeBgCard = R.drawable.close_bg_card;
    public static int closeBgFloating = R.drawable.close_bg_floating;
}
