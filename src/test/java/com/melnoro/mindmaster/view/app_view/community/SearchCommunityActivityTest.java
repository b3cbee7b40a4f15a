package com.melnoro.mindmaster.view.app_view.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static app.community.home.CommunityFragmentTest.hasText;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.melnoro.mindmasterg.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import java.io.File;

import app.community.home.CommunityFragmentTest;
import app.net.LocalServer;
import app.util.DeviceState;
import app.util.FileUtils;

/** Search in the community: the typed keyword goes to the result screen, which lists the works the server finds for it; the keyword joins the search history. */
@RunWith(RobolectricTestRunner.class)
public class SearchCommunityActivityTest {
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        CommunityFragmentTest.startWithWorks(server);
    }

    @Test
    public void keywordOpensResultsFromTheServer() throws Exception {
        SearchCommunityActivity search = Robolectric.buildActivity(SearchCommunityActivity.class).setup().get();
        EditText box = search.findViewById(R.id.et_community_search);
        box.setText("solar");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals("solar", next.getStringExtra("searchText"));
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, next).setup().get();
        View root = results.getWindow().getDecorView();
        LocalServer.waitUntil(() -> hasText(root, "Solar System"));

        assertTrue(server.paths.stream().anyMatch(p -> p.startsWith("GET /api/publish") && p.contains("search=solar")));
        assertTrue(hasText(root, "Solar System"));

        // The search is kept: the search screen lists it under history.
        SearchCommunityActivity again = Robolectric.buildActivity(SearchCommunityActivity.class).setup().get();
        assertTrue(hasText(again.getWindow().getDecorView(), "solar"));
    }

    /** A tag cache cut short (an earlier write failed): the tag list still opens and shows the tags from the server. */
    @Test
    public void tagListOpensOverABrokenTagCache() throws Exception {
        server.reply("GET /api/tagcls", "{\"status\":\"success\",\"data\":[{\"lv1id\":2,\"lv1name\":\"Study\",\"lv2\":[{\"lv2id\":21,\"lv2name\":\"Physics\"}]}]}");
        FileUtils.writeBytes(new File(FileUtils.getTagCachePath()), "[{\"lv1id\":2,\"lv1name\":\"Stu".getBytes());

        TagListActivity tags = Robolectric.buildActivity(TagListActivity.class).setup().get();
        View root = tags.getWindow().getDecorView();
        LocalServer.waitUntil(() -> hasText(root, "Study"));

        assertTrue(hasText(root, "Study"));
    }
}
