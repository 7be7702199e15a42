package com.ralvevio.checker.ideabalancecheckerapp;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start under Robolectric: launches the app through its launcher intent and prints the rows
 * of the screen it opens on. Run on its own with {@code mvn test -Dtest=Launch}.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /** Starts the activity that the manifest's MAIN/LAUNCHER intent names, as a launcher does. */
    static MainActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void start() {
        MainActivity activity = launch();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.ussd_list);
        System.out.println(activity.getTitle());
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(row, i);
            TextView title = (TextView) row.itemView.findViewById(R.id.title_text);
            TextView code = (TextView) row.itemView.findViewById(R.id.button2);
            System.out.println(title.getText().toString().replace('\n', ' ') + "  " + code.getText());
        }
    }
}
