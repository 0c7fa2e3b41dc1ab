/*
 * Shows a fixed list of six demo messages, the first three marked MSG_OPEN and the rest MSG_CLOSE,
 * and returns RESULT_OK when the back icon is tapped. onCreate sets the layout, then binds views,
 * fills the list and attaches the back listener in that order. The order matters because the last
 * two steps use the views that bindViews looks up.
 */
package money.com.piggybank.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;

import money.com.piggybank.R;
import money.com.piggybank.adapter.MsgAdp;

/**
 * 活動訊息
 */
public class MsgAct extends AppCompatActivity
{
    public final String tag = MsgAct.class.getSimpleName();
    public RelativeLayout topBarLayout;
    public ImageView backButton;
    public TextView titleView;
    public ListView msgListView;

    public final void bindViews() {
        topBarLayout = (RelativeLayout) findViewById(R.id.rl_topBar);
        backButton = (ImageView)findViewById(R.id.iv_back);
        titleView = (TextView)findViewById(R.id.tv_topBar);
        msgListView = (ListView)findViewById(R.id.lv_msg);
    }
    /**
     * demoItems and cellTypes are parallel arrays: entry i of one pairs with entry i of the other,
     * so both need the same length (six here).
     */
    public final String[] demoItems = {"demo 1", "demo 2", "demo 3", "demo 4", "demo 5", "demo 6"};
    public final MsgAdp.cellType[] cellTypes = {
            MsgAdp.cellType.MSG_OPEN,
            MsgAdp.cellType.MSG_OPEN,
            MsgAdp.cellType.MSG_OPEN,
            MsgAdp.cellType.MSG_CLOSE,
            MsgAdp.cellType.MSG_CLOSE,
            MsgAdp.cellType.MSG_CLOSE,
    };
    public final void bindMessageList() {
        ArrayList<String> items = new ArrayList<>();
        ArrayList<MsgAdp.cellType> cellTypeList = new ArrayList<>();
        items.addAll(Arrays.asList(demoItems));
        cellTypeList.addAll(Arrays.asList(cellTypes));
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE, so this yields the
        // activity's LayoutInflater for the adapter.
        MsgAdp msgAdapter = new MsgAdp(items, cellTypeList, (LayoutInflater) getSystemService("layout_inflater"));

        msgListView.setAdapter(msgAdapter);
    }
    public final void setupBackListener() {
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The caller receives RESULT_OK with no data intent before this screen closes.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onCreate(
            Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg);
        bindViews();
        bindMessageList();
        setupBackListener();
    }
}
