/*
 * Shows one order's status history and an action button whose role depends on the order's status
 * code, for the order whose id arrives as the "id" intent extra. Two GET requests run side by
 * side: getData fills the list adapter with status entries, and getDetailData reads the status
 * code, shop phone and shop id, then sets the action button's text, visibility and the contact
 * bar's colours. onClick opens a dialog that fits the current code (cancel, confirm receipt or
 * comment). Each successful action sets the static mNeedRefresh flag and repeats both requests so
 * the screen shows the new state.
 */
package com.ixteren.front;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixteren.front.adapter.OrderStatusListAdapter;
import com.ixteren.front.utils.API;
import com.ixteren.front.utils.CommonUtil;
import com.ixteren.front.utils.ComponentsManager;
import com.ixteren.front.utils.Constants;
import com.ixteren.front.utils.DialogUtils;
import com.ixteren.front.utils.HttpClient;
import com.ixteren.front.utils.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrderDetaiStatuslActivity extends BaseActivity {
    /**
     * Static, so it is shared by every instance and outlives this screen; it starts at -1 and is
     * set to 1 after any successful cancel, receipt or comment, and is never reset here. When it
     * is 1, the back button returns result code 4129.
     */
    public static int mNeedRefresh = -1;
    private Button mBtnCancel;
    @ViewInject(R.id.list)
    private ListView mLvDetail;
    private OrderStatusListAdapter mAdapter;
    private ArrayList<HashMap<String, Object>> mData;
    @ViewInject(R.id.tv_line)
    private TextView tv_line;
    @ViewInject(R.id.tv_line_nor)
    private TextView tv_line_nor;
    @ViewInject(R.id.tv_line_pres)
    private TextView tv_line_pres;
    private Button btn_contact;
    private Button btn_ok;
    /**
     * Filled from the detail response and passed to API.getMember by the contact button; it is
     * still null if that button is pressed before the detail request succeeds.
     */
    private String shopId;

    /**
     * Empty until the detail response arrives, so a tap on the action button before then matches
     * no branch in onClick and does nothing.
     */
    private String mOrderStatus = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_status);
        initView();

        ComponentsManager.getComponentManager().pushComponent(this);

        // Both requests need the id, so without the extra the list stays empty and the action
        // button keeps its layout defaults.
        if (getIntent() != null && getIntent().getStringExtra("id") != null) {
            getData(getIntent().getStringExtra("id"));
            getDetailData(getIntent().getStringExtra("id"));
        }
        ComponentsManager.getComponentManager().pushComponent(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check reads OrderDetailActivity's flag, not this class's, so a reload here depends
        // on the other tab's state.
        if (OrderDetailActivity.mNeedRefresh == 1) {
            if (getIntent() != null && getIntent().getStringExtra("id") != null) {
                getData(getIntent().getStringExtra("id"));
                getDetailData(getIntent().getStringExtra("id"));

            }
        }
    }

    private void initView() {
        // Fills the @ViewInject fields; it must run before mLvDetail is used in the next lines, or
        // setAdapter would hit a null field.
        ViewUtils.inject(this);
        mData = new ArrayList<>();
        // The adapter starts on an empty list; getData later hands it the server list through
        // changeData.
        mAdapter = new OrderStatusListAdapter(this, mData);
        mLvDetail.setAdapter(mAdapter);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        mBtnCancel.setOnClickListener(this);
        findViewById(R.id.btn_contact).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        // References are kept so setBtnColor can restyle both buttons after the detail response.
        btn_contact = (Button) findViewById(R.id.btn_contact);
        btn_ok = (Button) findViewById(R.id.btn_ok);
    }


    /**
     * Loads the order detail and sets up the action button and contact bar from it. The first map
     * carries the HTTP method, URL and optional token, and the second, empty map is the request
     * body passed to HttpClient.execute.
     */
    private void getDetailData(String id) {
        Map<String, Object> param = new HashMap<String, Object>();

        param.put("method", "GET");

        String url = Constants.orderdetail + "?id=" + id;

        param.put("url", url);

        // The token is sent only when a non-empty one is stored, so a logged-out user sends the
        // request without it.
        if (mPrefUtils.getData(R.string.pref_token, "").length() > 0) {
            param.put("token", mPrefUtils.getData(R.string.pref_token, ""));
        }

        Map<String, Object> param1 = new HashMap<String, Object>();

        new HttpClient(this, new HttpClient.JSONObjectCallback() {
            @Override
            public void setServerResult(String mdata) {
                Log.d("TAG", "data:" + mdata);
                Map<String, Object> data = (Map<String, Object>) StringUtils.parseJson(mdata);
                // The same "status" key carries both an error marker and the order status code;
                // the check is case-sensitive, so "n" counts as failure while "N" falls through to
                // the awaiting-acceptance branch.
                if (data == null || (data.get("status") != null && data.get("status").toString().equals("n"))) {
                    CommonUtil.showNetIconToast(OrderDetaiStatuslActivity.this, getString(R.string.network_exception));
                } else {
                    // The shop mobile travels in the view tag; onClick reads it back for btn_ok
                    // and places no call while it is null.
                    findViewById(R.id.btn_ok).setTag(data.get("shopMobile"));
                    if (data.get("shopId") != null) {
                        shopId = data.get("shopId").toString();
                    }
                    // A status code other than the five handled leaves the button's text,
                    // visibility and colours as they were.
                    if (data.get("status") != null) {
                        mOrderStatus = data.get("status").toString();
                        if (mOrderStatus.equals("X")) {//已取消
                            mBtnCancel.setVisibility(View.GONE);
                            setBtnColor(0);
                        } else if (mOrderStatus.equals("D")) {//待确认收货
                            mBtnCancel.setText("确认收货");
                            mBtnCancel.setVisibility(View.VISIBLE);
                            setBtnColor(1);
                        } else if (mOrderStatus.equals("N")) {//待接单
                            mBtnCancel.setText("取消订单");
                            mBtnCancel.setVisibility(View.VISIBLE);
                            setBtnColor(1);
                        } else if (mOrderStatus.equals("R")) {//交易成功
                            mBtnCancel.setText("评价订单");
                            mBtnCancel.setVisibility(View.VISIBLE);
                            setBtnColor(1);
                        } else if (mOrderStatus.equals("C")) {//已评论
                            setBtnColor(0);
                            mBtnCancel.setVisibility(View.GONE);
                        }
                    }


                }
            }
        }).execute(param, param1);
    }

    /**
     * Restyles the contact and phone buttons. A type of 0 (used for codes X and C, where no action
     * is offered) gives white buttons with red text and the pressed icons, and shows tv_line and
     * tv_line_pres; any other value (1 for D, N and R) gives red buttons with white text and the
     * normal icons, and shows only tv_line_nor.
     */
    private void setBtnColor(int type) {
        if (type == 0) {
            Drawable phoneIcon = getResources().getDrawable(R.drawable.icon_mobile_pres);
            // setCompoundDrawables draws nothing sized correctly unless the drawable's bounds are
            // set first, so each icon is sized to its minimum width and height.
            phoneIcon.setBounds(0, 0, phoneIcon.getMinimumWidth(), phoneIcon.getMinimumHeight());
            Drawable messageIcon = getResources().getDrawable(R.drawable.icon_mes_pres);
            messageIcon.setBounds(0, 0, messageIcon.getMinimumWidth(), messageIcon.getMinimumHeight());
            btn_contact.setTextColor(Color.parseColor("#ff0000"));
            btn_ok.setTextColor(Color.parseColor("#ff0000"));
            btn_contact.setBackgroundColor(getResources().getColor(R.color.white));
            btn_ok.setBackgroundColor(getResources().getColor(R.color.white));
            btn_contact.setCompoundDrawables(null, messageIcon, null, null);
            btn_ok.setCompoundDrawables(null, phoneIcon, null, null);
            tv_line.setVisibility(View.VISIBLE);
            tv_line_pres.setVisibility(View.VISIBLE);
            tv_line_nor.setVisibility(View.GONE);
        } else {
            Drawable phoneIcon = getResources().getDrawable(R.drawable.icon_phone);
            phoneIcon.setBounds(0, 0, phoneIcon.getMinimumWidth(), phoneIcon.getMinimumHeight());
            Drawable messageIcon = getResources().getDrawable(R.drawable.icon_message);
            messageIcon.setBounds(0, 0, messageIcon.getMinimumWidth(), messageIcon.getMinimumHeight());
            btn_contact.setBackgroundColor(Color.parseColor("#ff0000"));
            btn_ok.setBackgroundColor(Color.parseColor("#ff0000"));
            btn_contact.setTextColor(getResources().getColor(R.color.white));
            btn_ok.setTextColor(getResources().getColor(R.color.white));
            btn_contact.setCompoundDrawables(null, messageIcon, null, null);
            btn_ok.setCompoundDrawables(null, phoneIcon, null, null);
            tv_line.setVisibility(View.GONE);
            tv_line_pres.setVisibility(View.GONE);
            tv_line_nor.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the status history list for the order, with a progress dialog that the callback
     * dismisses whatever the result.
     */
    private void getData(String id) {
        Map<String, Object> param = new HashMap<String, Object>();

        param.put("method", "GET");

        String url = Constants.orderStatus + "?id=" + id;

        param.put("url", url);

        if (mPrefUtils.getData(R.string.pref_token, "").length() > 0) {
            param.put("token", mPrefUtils.getData(R.string.pref_token, ""));
        }

        Map<String, Object> param1 = new HashMap<String, Object>();

        CommonUtil.showProgressDialog(this);
        new HttpClient(this, new HttpClient.JSONObjectCallback() {
            @Override
            public void setServerResult(String mdata) {
                CommonUtil.dismissProgressDialog();
                Map<String, Object> data = null;
                // The server may return a bare JSON array; wrapping it turns "[{...}]" into
                // "{items:[{...}]}", so both response forms yield a map with an "items" key.
                if (mdata.startsWith("[")) {
                    data = (Map<String, Object>) StringUtils.parseJson("{items:" + mdata + "}");
                } else {
                    data = (Map<String, Object>) StringUtils.parseJson(mdata);
                }

                // A missing "items" key shows the network toast and leaves the current list on
                // screen.
                if (data == null || data.get("items") == null) {
                    CommonUtil.showNetIconToast(OrderDetaiStatuslActivity.this, getString(R.string.network_exception));
                } else {
                    // mData is replaced, not refilled, so the field and the adapter both point to
                    // the list parsed from this response.
                    mData = (ArrayList<HashMap<String, Object>>) data.get("items");
                    mAdapter.changeData(mData);
                }
            }
        }).execute(param, param1);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                if (!CommonUtil.isFastDoubleClick()) {
                    // The action is chosen from the last loaded status: N opens the cancel-reason
                    // dialog, D the receipt confirmation, R the rating dialog; X and C hide the
                    // button, and any other code does nothing.
                    String sta = mOrderStatus;
                    if (sta.equals("N")) {
                        DialogUtils.CancelOrderReasonDialog(this, R.layout.cancel_order_dialog, new DialogUtils.DialogAreaCallBack() {
                            @Override
                            public void callBack(String code, String label) {
                                // The id is read again from the intent instead of being captured,
                                // matching the reload calls after each action.
                                cancleOrder(getIntent().getStringExtra("id"), code, label);
                            }
                        }, null);

                    } else if (sta.equals("D")) {
                        DialogUtils.receiptOrderDialog(this, new DialogUtils.DialogCallBack() {
                            @Override
                            public void callBack() {
                                receiptOrder(getIntent().getStringExtra("id"));
                            }
                        });
                    } else if (sta.equals("R")) {
                        DialogUtils.CommentDialog(this, new DialogUtils.DialogCommentCallBack() {
                            @Override
                            public void callBack(int starSpeed, int starQuality, String remarks) {
                                commentOrder(getIntent().getStringExtra("id"), starSpeed, starQuality, remarks);
                            }
                        });
                    }
                }
                break;
            case R.id.btn_ok:
                if (!CommonUtil.isFastDoubleClick()) {
                    if (v.getTag() != null) {
                        String mobile = v.getTag().toString();
                        CommonUtil.skipToCall(this, mobile, false);
                    }
                }
                break;
            case R.id.btn_contact:
                // The contact button acts only when RongIM has an instance. Without a stored
                // RongYun token it calls API.getImData with mode 1; otherwise it calls
                // API.getMember with the shop id and mode 0.
                if (!CommonUtil.isFastDoubleClick() && RongIM.getInstance() != null) {
                    if (API.mRongYunToken == null) {
                        API.getImData(this, mPrefUtils, 1);
                    } else
                        API.getMember(shopId, this, 0);
                }
                break;
            case R.id.btn_title_left:
                // The caller learns about a change only through result code 4129; without a
                // successful action the screen just finishes.
                if (mNeedRefresh == 1) {
                    setResult(4129);
                }
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Submits a rating as a GET with everything in the query string. The remarks text is
     * URL-encoded because it is free text, while the two star values are ints from the dialog. A
     * reply counts as success when it parses and its "status" is either absent or "200":
     * {"status":"200"} and {} succeed, {"status":"500"} fails.
     */
    private void commentOrder(String id, int starSpeed, int starQuality, String remarks) { // 评价订单
        Map<String, Object> param = new HashMap<String, Object>();

        param.put("method", "GET");

        String url = Constants.commentorder + "?orderId=" + id + "&starSpeed=" + starSpeed + "&starQuality=" + starQuality + "&remarks=" + Uri.encode(remarks);

        param.put("url", url);

        if (mPrefUtils.getData(R.string.pref_token, "").length() > 0) {
            param.put("token", mPrefUtils.getData(R.string.pref_token, ""));
        }

        Map<String, Object> param1 = new HashMap<String, Object>();
        CommonUtil.showProgressDialog(this);
        new HttpClient(this, new HttpClient.JSONObjectCallback() {
            @Override
            public void setServerResult(String data) {
                Log.d("TAG", "data:" + data);
                CommonUtil.dismissProgressDialog();
                Map<String, Object> resultData = (Map<String, Object>) StringUtils.parseJson(data);
                if (resultData == null || (resultData.get("status") != null && !resultData.get("status").toString().equals("200"))) {
                    CommonUtil.showToast(OrderDetaiStatuslActivity.this, getString(R.string.network_exception));
                } else {
                    CommonUtil.showToast(OrderDetaiStatuslActivity.this, "评价成功");
                    // The flag is set before reloading, so the new button state and the
                    // back-button result both reflect the change.
                    mNeedRefresh = 1;
                    getData(getIntent().getStringExtra("id"));
                    getDetailData(getIntent().getStringExtra("id"));
                }
            }
        }).execute(param, param1);
    }

    /**
     * Cancels the order with a POST; the id goes in the query string and the reason code and label
     * go in the body map. It uses the same success rule as commentOrder.
     */
    private void cancleOrder(String id, String code, String label) { // 取消订单
        Map<String, Object> param = new HashMap<String, Object>();

        param.put("method", "POST");

        String url = Constants.cancleorder + "?id=" + id;

        param.put("url", url);

        if (mPrefUtils.getData(R.string.pref_token, "").length() > 0) {
            param.put("token", mPrefUtils.getData(R.string.pref_token, ""));
        }

        Map<String, Object> param1 = new HashMap<String, Object>();
        param1.put("cancelCode", code);// 取消原因ID
        param1.put("cancelLabel", label);//	取消原因
        CommonUtil.showProgressDialog(this);
        new HttpClient(this, new HttpClient.JSONObjectCallback() {
            @Override
            public void setServerResult(String data) {
                CommonUtil.dismissProgressDialog();
                Map<String, Object> resultData = (Map<String, Object>) StringUtils.parseJson(data);
                if (resultData == null || (resultData.get("status") != null && !resultData.get("status").toString().equals("200"))) {
                    CommonUtil.showNetIconToast(OrderDetaiStatuslActivity.this, getString(R.string.network_exception));
                } else {
                    CommonUtil.showToast(OrderDetaiStatuslActivity.this, "订单取消成功");
                    mNeedRefresh = 1;
                    getData(getIntent().getStringExtra("id"));
                    getDetailData(getIntent().getStringExtra("id"));

                }
            }
        }).execute(param, param1);
    }

    /**
     * Confirms receipt with a GET carrying only the order id, and on success reloads the status
     * list and detail like the other actions.
     */
    private void receiptOrder(String id) { // 确认收货
        Map<String, Object> param = new HashMap<String, Object>();

        param.put("method", "GET");

        String url = Constants.finishorder + "?id=" + id;

        param.put("url", url);

        if (mPrefUtils.getData(R.string.pref_token, "").length() > 0) {
            param.put("token", mPrefUtils.getData(R.string.pref_token, ""));
        }

        Map<String, Object> param1 = new HashMap<String, Object>();

        CommonUtil.showProgressDialog(this);
        new HttpClient(this, new HttpClient.JSONObjectCallback() {
            @Override
            public void setServerResult(String data) {
                Log.d("TAG", "data:" + data);
                CommonUtil.dismissProgressDialog();
                Map<String, Object> resultData = (Map<String, Object>) StringUtils.parseJson(data);
                if (resultData == null || (resultData.get("status") != null && !resultData.get("status").toString().equals("200"))) {
                    CommonUtil.showNetIconToast(OrderDetaiStatuslActivity.this, getString(R.string.network_exception));
                } else {
                    CommonUtil.showToast(OrderDetaiStatuslActivity.this, "收货成功");
                    mNeedRefresh = 1;
                    getData(getIntent().getStringExtra("id"));
                    getDetailData(getIntent().getStringExtra("id"));
                }
            }
        }).execute(param, param1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
