// Stand-in for the support library's ShareActionProvider, which no reachable registry serves:
// pressing its menu item or its action view opens a chooser for the share intent.
package android.support.v7.widget;

import android.content.Context;
import android.content.Intent;
import android.view.ActionProvider;
import android.view.View;
import android.widget.ImageButton;

public class ShareActionProvider extends ActionProvider {
    private final Context context;
    private Intent shareIntent;

    public ShareActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    public void setShareIntent(Intent shareIntent) {
        this.shareIntent = shareIntent;
    }

    @Override
    public View onCreateActionView() {
        ImageButton button = new ImageButton(context);
        button.setImageResource(android.R.drawable.ic_menu_share);
        button.setContentDescription("Share");
        button.setOnClickListener(view -> onPerformDefaultAction());
        return button;
    }

    @Override
    public boolean onPerformDefaultAction() {
        if (shareIntent == null) return false;
        context.startActivity(Intent.createChooser(shareIntent, null));
        return true;
    }
}
