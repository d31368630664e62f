/*
 * Shows a three-tab browser (site catalogue, radio, TV) and plays the chosen item through a
 * MediaController bound to PlaybackService. Each load reads the tab, search text and spinner
 * filters on the main thread, fetches one page on a single worker thread, and posts the result
 * back through the main-thread handler. There, page 1 replaces the list and later pages append to
 * it. The controller arrives asynchronously, and its listener keeps the now-playing label and the
 * play/pause toggle in step with the player. onDestroy stops the worker, drops queued results and
 * unbinds the controller.
 */
package ir.selratra.mediaplayer;

import android.app.Activity;
import android.content.ComponentName;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.session.MediaController;
import androidx.media3.session.SessionToken;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The one screen: the site's catalogue and the radio and TV stations, played through PlaybackService. */
public final class MainActivity extends Activity implements AdapterView.OnItemSelectedListener {
    /**
     * The two arrays run in parallel, and the tab index also offsets the icon, so reordering one
     * array means reordering the other and the UiIcons constants.
     */
    private static final String[] KINDS = {"site", "radio", "tv"}, TAB_NAMES = {"سایت", "رادیو", "تلویزیون"};
    /**
     * Runs on the main looper: worker results are posted here, and it also serves as the executor
     * for the controller future's listener.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single thread runs fetches and resolves one at a time in submission order, so their
     * results reach the handler in that order too.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * A random id made once per activity and passed to every resolve call.
     */
    private final String listener = UUID.randomUUID().toString();
    // Filter options: id, name; the first filters nothing.
    private final List<String[]> categories = new ArrayList<>(), channels = new ArrayList<>();
    /**
     * Fixed, unlike categories and channels, which showPage fills from the first page that carries
     * them.
     */
    private final List<String[]> types = Arrays.asList(new String[][] {{"", "همه"}, {"video", "ویدیو"}, {"audio", "صوت"}});
    private ListenableFuture<MediaController> controllerFuture;
    /**
     * Null until the controller future completes on the main thread.
     */
    private MediaController controller;
    private ArrayAdapter<LibraryItem> adapter;
    private EditText search;
    private Spinner category, channel, type;
    private TextView count, message, now;
    private Button more, toggle;
    /**
     * The current tab, one of KINDS; background jobs read a copy taken when they were queued.
     */
    private String kind;
    /**
     * The filter ids of the last load, which onItemSelected compares with the spinners' current
     * ids.
     */
    private String[] chosen;
    /**
     * The last page shown; the more button asks for page + 1.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.native_player);
        search = findViewById(R.id.search);
        category = findViewById(R.id.category);
        channel = findViewById(R.id.channel);
        type = findViewById(R.id.type);
        count = findViewById(R.id.count);
        message = findViewById(R.id.message);
        now = findViewById(R.id.now);
        more = findViewById(R.id.more);
        toggle = findViewById(R.id.toggle);
        GridView grid = findViewById(R.id.items);
        ImageButton columns = findViewById(R.id.columns);
        LinearLayout tabs = findViewById(R.id.tabs);
        for (int index = 0; index < KINDS.length; index++) {
            Button tab = new Button(this);
            tab.setText(TAB_NAMES[index]);
            // UiIcons has SITE, RADIO and TV in this order.
            tab.setCompoundDrawables(icon(UiIcons.SITE + index), null, null, null);
            // The lambda needs a per-tab copy, because it can't capture the changing loop index.
            String tabKind = KINDS[index];
            tab.setOnClickListener(view -> show(tabKind));
            // Zero width with weight 1 gives each tab an equal share of the row.
            tabs.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // Index 0 is the empty-id "all" entry, and showPage treats a size of 1 as not yet filled
        // from the site.
        categories.add(new String[] {"", "همه دسته‌ها"});
        channels.add(new String[] {"", "همه کانال‌ها"});
        fill(category, categories);
        fill(channel, channels);
        fill(type, types);
        // Pressing the keyboard's action key reloads from page 1; returning true consumes the
        // event. Typing alone loads nothing.
        search.setOnEditorActionListener((view, action, event) -> { load(1); return true; });
        adapter = new ArrayAdapter<LibraryItem>(this, android.R.layout.simple_list_item_1) {
            @Override public View getView(int position, View view, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, view, parent);
                // Each cell shows two lines: the title, then the subtitle.
                row.setText(getItem(position).title + "\n" + getItem(position).subtitle);
                return row;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> play(adapter.getItem(position)));
        columns.setImageDrawable(icon(UiIcons.GRID));
        columns.setOnClickListener(view -> {
            // Switches between one and two columns, and the icon shows the layout the next tap
            // gives: after a switch to one column it shows GRID.
            boolean rows = grid.getNumColumns() == 2;
            grid.setNumColumns(rows ? 1 : 2);
            columns.setImageDrawable(icon(rows ? UiIcons.GRID : UiIcons.ROWS));
        });
        more.setCompoundDrawables(null, null, icon(UiIcons.CHEVRON), null);
        more.setOnClickListener(view -> load(page + 1));
        toggle.setOnClickListener(view -> {
            if (controller.getPlayWhenReady()) controller.pause();
            else controller.play();
        });
        controllerFuture = new MediaController.Builder(this,
                new SessionToken(this, new ComponentName(this, PlaybackService.class))).buildAsync();
        // handler::post runs this on the main thread, so the controller field and the views are
        // only touched there.
        controllerFuture.addListener(() -> {
            controller = Futures.getUnchecked(controllerFuture);
            controller.addListener(new Player.Listener() {
                @Override public void onPlaybackStateChanged(int state) { showNowPlaying(); }
                @Override public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) { showNowPlaying(); }
            });
            showNowPlaying();
        }, handler::post);
        // Starts the first load, on page 1 of the site tab.
        show("site");
    }

    private Drawable icon(int iconKind) {
        Drawable icon = new UiIcons(iconKind, Color.DKGRAY);
        // A 24 dp square; at density 2.0 that is 48 px. Bounds are required because
        // setCompoundDrawables draws with the drawable's own bounds.
        int size = Math.round(24 * getResources().getDisplayMetrics().density);
        icon.setBounds(0, 0, size, size);
        return icon;
    }

    private void fill(Spinner spinner, List<String[]> options) {
        ArrayAdapter<String> names = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item);
        // Names are added in list order, so a spinner position is also the index into the list
        // that filters() reads.
        for (String[] option : options) names.add(option[1]);
        spinner.setAdapter(names);
        spinner.setOnItemSelectedListener(this);
    }

    private String[] filters() {
        // Returns the selected category, channel and type ids, in the order videos takes them. For
        // example, type position 2 gives "audio", and any position 0 gives "".
        return new String[] {categories.get(category.getSelectedItemPosition())[0],
                channels.get(channel.getSelectedItemPosition())[0], types.get(type.getSelectedItemPosition())[0]};
    }

    // Spinners also report their first selection; only a changed filter reloads.
    @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (!Arrays.equals(chosen, filters())) load(1);
    }

    @Override public void onNothingSelected(AdapterView<?> parent) { }

    private void show(String tabKind) {
        // The filter bar shows only on the site tab, and switching tabs always restarts at page 1.
        kind = tabKind;
        findViewById(R.id.filters).setVisibility(kind.equals("site") ? View.VISIBLE : View.GONE);
        load(1);
    }

    // Runs the job on the worker, then what it returns, or shows its error, on the main thread.
    private void background(Callable<Runnable> job) {
        worker.execute(() -> {
            Runnable result;
            try {
                result = job.call();
            } catch (Exception error) {
                // A refused connection has no message; its own text shows.
                result = () -> message.setText(error.getMessage() != null ? error.getMessage() : error.toString());
            }
            // The job's result runs later on the main looper; onDestroy removes any that are still
            // queued.
            handler.post(result);
        });
    }

    private void load(int number) {
        // Views are read here on the main thread, and only the copied values go to the worker.
        String loadKind = kind, query = search.getText().toString();
        // chosen is set before the result arrives, so a spinner report with unchanged filters
        // doesn't start a second load.
        String[] filter = chosen = filters();
        message.setText("");
        background(() -> {
            SiteRepository.Page result = fetch(loadKind, query, number, filter);
            // The page number goes through to showPage, which uses it to decide between replacing
            // and appending.
            return () -> showPage(result, number);
        });
    }

    private static SiteRepository.Page fetch(String kind, String query, int number, String[] filter) throws Exception {
        // Radio and TV ignore query, page and filters: the whole station list comes as one page
        // with more set to false, which hides the more button.
        if (!kind.equals("site")) return new SiteRepository.Page(SiteRepository.channels(kind), false);
        try {
            return SiteRepository.videos(query, number, filter[0], filter[1], filter[2]);
        } catch (Exception failed) {
            // On any failure of the native endpoint, the legacy one is used. It takes only the
            // query and page, so the filters are dropped. If it also throws, background shows the
            // error.
            return SiteRepository.legacyVideos(query, number);
        }
    }

    private void showPage(SiteRepository.Page result, int number) {
        page = number;
        // Only page 1 clears, so the count covers everything listed. For example, two pages of 3
        // show 6.
        if (number == 1) adapter.clear();
        adapter.addAll(result.items);
        count.setText(getString(R.string.item_count, adapter.getCount()));
        more.setVisibility(result.more ? View.VISIBLE : View.GONE);
        // Each page brings the lists; the spinners take them once.
        if (categories.size() == 1 && categories.addAll(result.categories)) fill(category, categories);
        if (channels.size() == 1 && channels.addAll(result.channels)) fill(channel, channels);
    }

    private void play(LibraryItem item) {
        // An unavailable item shows its subtitle as the message and plays nothing; an available
        // one clears the message.
        message.setText(item.available ? "" : item.subtitle);
        if (item.available) background(() -> {
            // Resolving may block, so it runs on the worker, before the controller wait.
            SiteRepository.Resolved resolved = SiteRepository.resolve(item, listener);
            // Waits off the main thread for the service.
            MediaController player = controllerFuture.get();
            return () -> {
                // Item, prepare, then play, all on the main thread.
                player.setMediaItem(resolved.item, resolved.position);
                player.prepare();
                player.play();
            };
        });
    }

    private void showNowPlaying() {
        MediaItem item = controller.getCurrentMediaItem();
        // With nothing loaded, the label is empty and the toggle is disabled; ⏸ shows while
        // play-when-ready is set.
        now.setText(item == null ? "" : item.mediaMetadata.title);
        toggle.setEnabled(item != null);
        toggle.setText(controller.getPlayWhenReady() ? "⏸" : "▶");
    }

    @Override
    protected void onDestroy() {
        // Interrupts a running job and drops queued ones. The handler cleanup then removes results
        // already posted, so none of them touch destroyed views.
        worker.shutdownNow();
        handler.removeCallbacksAndMessages(null);
        // Null when the controller never connected; then nothing is released here.
        if (controller != null) controller.release();
        super.onDestroy();
    }
}
