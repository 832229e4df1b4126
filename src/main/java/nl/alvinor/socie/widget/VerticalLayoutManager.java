package nl.alvinor.socie.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class VerticalLayoutManager extends LinearLayoutManager {

    public VerticalLayoutManager(Context context) {
        super(context, LinearLayoutManager.VERTICAL, false);
    }
}
