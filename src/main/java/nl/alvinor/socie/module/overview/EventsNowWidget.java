/*
 * Wraps the list of events going on now in a vertical recycler view. It inflates its layout,
 * attaches a LinearLayoutManager and an EventsNowAdapter, and passes each widget response straight
 * to that adapter.
 */
package nl.alvinor.socie.module.overview;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.EventsNowWidgetResponse;

public class EventsNowWidget extends FrameLayout {

    private final EventsNowAdapter adapter = new EventsNowAdapter();

    public EventsNowWidget(Context context) {
        super(context);

        inflate(context, R.layout.events_now_widget, this);
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * A null response is ignored by the adapter, so the previous list stays on screen.
     */
    public void setWidget(EventsNowWidgetResponse widget) {
        adapter.setEvents(widget);
    }

}
