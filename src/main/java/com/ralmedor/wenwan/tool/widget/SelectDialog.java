/*
 * The constructor only stores the activity, the listener and the names. onCreate, which runs when
 * the dialog is first shown, shapes the window and builds the list. Each row is the platform's
 * simple list item with its text centred.
 */
package com.ralmedor.wenwan.tool.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmedor.wenwan.R;

import java.util.List;

/**
 * 底部选择框: the names as a list at the bottom of the screen, and a cancel button. A tap on a
 * name tells the listener its position and closes the dialog.
 */
public class SelectDialog extends Dialog {
    private Activity activity;
    private SelectDialogListener listener;
    private List<String> names;

    public SelectDialog(Activity activity, int theme, SelectDialogListener listener, List<String> names) {
        super(activity, theme);
        this.activity = activity;
        this.listener = listener;
        this.names = names;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_dialog);

        Window window = getWindow();
        // Anchored to the bottom and full width, with height following the content.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A tap outside the dialog closes it as cancel does.
        setCanceledOnTouchOutside(true);

        ListView listView = findViewById(R.id.dialog_list);
        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The platform row layout's root is a TextView, so this cast holds.
                TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setGravity(Gravity.CENTER);
                return tv;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener runs before the dialog closes and gets the position in names.
                listener.onItemClick(parent, view, position, id);
                dismiss();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without telling the listener.
                dismiss();
            }
        });
    }

    public interface SelectDialogListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }
}
