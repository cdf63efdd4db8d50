// Stand-in for the LorreRel game platform SDK (io.lorrerel), which no registry serves.
// A plain dialog that lists the platform's notices; tapping one hands its link to the listener.
package io.lorrerel.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class LorreRelNoticeDialog extends Dialog {
    public interface onSchemeListener {
        void onReceive(String uri);
    }

    LorreRelNoticeDialog(Context context, List<String[]> notices, final onSchemeListener listener) {
        super(context);
        setTitle("Notice");
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (final String[] notice : notices) {
            TextView item = new TextView(context);
            item.setText(notice[0]);
            item.setPadding(32, 32, 32, 32);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    listener.onReceive(notice[1]);
                }
            });
            list.addView(item);
        }
        setContentView(list);
    }
}
