/*
 * Shows the shops near a given location and returns the one the user taps to the launching
 * activity. onCreate reads coverage and coordinates from the starting intent and builds a
 * disk-cached Volley queue shared by the image loader and the data request. It then calls
 * pullShopsData, whose response replaces the shops list that MyListAdapter renders row by row.
 * Tapping a row sets a result holding that shop's community and shop identifiers and finishes, the
 * back button just finishes, and the queue is stopped in onDestroy.
 */
package com.ixteren.front;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixteren.common.BitmapLruCache;
import com.ixteren.common.Utils;
import com.ixteren.model.Shop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopList extends Activity implements View.OnClickListener {
	private final static String TAG = "ShopList";
	
	private ListView listView;
	
	/**
	 * Backing data for MyListAdapter; refilled in pullShopsData's response callback and read by
	 * position in getView and onItemClick.
	 */
	private List<Shop> shops=new ArrayList<Shop>();
	
	MyListAdapter adapter = new MyListAdapter();
	
	private ImageButton backButton;
	
	private Context context;
	
	/**
	 * Built in onCreate; imageLoader fetches row icons through queue and keeps decoded bitmaps in
	 * imageCache.
	 */
	ImageLoader imageLoader;
	RequestQueue queue;
	ImageLoader.ImageCache imageCache;
	/**
	 * Volley's disk cache lives in this subfolder of the cache directory and is capped at 25 *
	 * 1024 * 1024 = 26214400 bytes.
	 */
	private static final String DEFAULT_CACHE_DIR = "photos";
	private static final int DEFAULT_DISK_USAGE_BYTES = 25 * 1024 * 1024;
	
	/**
	 * Search parameters from the launching intent; when the extra bundle is absent they stay null
	 * and 0.0, and those values are still sent in the request.
	 */
	private String coverage;
	private double longitude;
	private double latitude;

	// Sample shop list response
	private String json = "[{\"shop\":{\"communityName\":\"示例小区\",\"coverageNames\":[],\"id\":\"30609673\",\"name\":\"示例超市\",\"image\":\"http://img.example/products/20150623/47bc5b968f2db003.jpg\",\"mobile\":\"10000000000\",\"password\":\"<PASSWORD_HASH>\",\"telephone\":\"10000000000\",\"industry\":\"shopping\",\"communityId\":22,\"status\":\"P\",\"score\":80,\"openFrom\":\"08:00\",\"openTo\":\"22:00\",\"coverage\":\"7,1,3,22\",\"address\":\"示例省示例市示例区示例路1号\",\"longitude\":104.07763,\"latitude\":30.622866,\"description\":\"大型超市，品种齐全，送货上门\",\"template\":\"N\",\"imagesBasic\":\"http://img.example/products/20150623/ae4508a5cb2d8ce5.jpg\",\"imagesLicense\":\"http://img.example/products/20150623/3f2a3fb3c998bb83.jpg\",\"auditTime\":\"2015-06-23 11:15:19\",\"auditBy\":\"admin\",\"channel\":\"S\",\"ready\":\"N\",\"itemCount\":0,\"pageSize\":-1,\"orderFlag\":0},\"distance\":3633.07171712798},{\"shop\":{\"communityName\":\"示例花园\",\"coverageNames\":[],\"id\":\"26432633\",\"name\":\"示例便利店\",\"image\":\"http://img.example/products/20150630/80a3e13922d27f81.jpg\",\"mobile\":\"10000000001\",\"password\":\"<PASSWORD_HASH>\",\"telephone\":\"00000000000\",\"industry\":\"shopping\",\"recommend\":\"N\",\"communityId\":7,\"status\":\"P\",\"score\":861,\"openFrom\":\"08:00\",\"openTo\":\"22:00\",\"coverage\":\"7\",\"address\":\"示例省示例市示例区示例路2号\",\"longitude\":104.091179,\"latitude\":30.611546,\"template\":\"N\",\"imagesBasic\":\"http://img.example/products/20150630/1909500d4bd364a7.jpg\",\"imagesLicense\":\"http://img.example/products/20150630/b0d65e45196834b1.jpg\",\"createdTime\":\"2015-06-30 22:10:37\",\"auditTime\":\"2015-07-06 23:25:35\",\"auditBy\":\"admin\",\"channel\":\"S\",\"ready\":\"N\",\"itemCount\":0,\"pageSize\":-1,\"orderFlag\":0},\"distance\":4487.043524027216}]";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The memory cache must exist before the ImageLoader is built from it below.
		imageCache = new BitmapLruCache();
		
		setContentView(R.layout.shoplist);
		
		context = this;
		
		// Parameters arrive nested in a Bundle stored under the key extra, not as top-level intent
		// extras.
		Bundle extras=getIntent().getBundleExtra("extra");
		if (extras!=null)
		{
			coverage=extras.getString("coverage");
			longitude=extras.getDouble("longitude");
			latitude=extras.getDouble("latitude");
		}
		
		// A custom queue is used so responses are cached on disk; newRequestQueue already starts
		// it.
		queue = newRequestQueue(context);
		imageLoader = new ImageLoader(queue,imageCache);
	
		ActionBar bar = getActionBar();  
		bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionBarBackgroundColor)));  
		final ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.action_bar, null);  
		bar.setDisplayShowHomeEnabled(false);  
		bar.setDisplayShowTitleEnabled(false);  
		bar.setDisplayShowCustomEnabled(true);  

		bar.setCustomView(actionBarLayout);
		
		// The shared action bar and page layouts carry controls used by other screens; everything
		// except the back button and the title is hidden here.
		final Button btnView = (Button) actionBarLayout.findViewById(R.id.location_button);
		btnView.setVisibility(View.INVISIBLE);
		
		backButton = (ImageButton)findViewById(R.id.back_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		final Button save_button = (Button)findViewById(R.id.save_button);
		save_button.setVisibility(View.INVISIBLE);
		
		final ImageButton shops_button = (ImageButton)findViewById(R.id.shops_button);
		shops_button.setVisibility(View.INVISIBLE);
		
		final ImageButton search_button = (ImageButton)findViewById(R.id.search_button);
		search_button.setVisibility(View.INVISIBLE);
		
		final LinearLayout layout=(LinearLayout)findViewById(R.id.shops_ll);
		layout.setVisibility(View.INVISIBLE);
		
		final TextView title=(TextView)findViewById(R.id.title);
		title.setText("周边商铺");
		
		listView=(ListView)findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position indexes shops directly because getCount and getItem read the same list.
				Shop shop=shops.get(position);
				
				// The choice goes back in the same nested form it arrived in, a Bundle under extra
				// holding communityId as a long and id as a string; the caller receives it only if
				// it started this activity for a result.
				Intent data=new Intent();
				Bundle extra=new Bundle();
				extra.putLong("communityId",shop.getCommunityId());
				extra.putString("id",shop.getId());
				data.putExtra("extra", extra);
				
				setResult(RESULT_OK, data);
				finish();
			}
		});
		
		pullShopsData(coverage, latitude, longitude);
	}

	void pullShopsData(String coverage, double latitude, double longitude) {
		// Falls back to Volley's default queue if this runs before onCreate has built the custom
		// one.
		if (queue == null){
			queue = Volley.newRequestQueue(this);  
		}
		// Parameters are sent as longitude then latitude, the reverse of this method's argument
		// order; %f writes six decimals, so 104.07763 becomes 104.077630, and a null coverage is
		// written as the text null.
		String url = Utils.getUrl(String.format("/shop/findShopNearToDistant.do?coverage=%s&longitude=%f&latitude=%f", coverage, longitude, latitude));
		Log.i(TAG, "Request:" + url);
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url, 
			new Response.Listener<String>() {
				@Override
				public void onResponse(String json) {
					try {
						// Each successful response replaces the list rather than appending;
						// elements for which Shop.fromJson returns null are skipped, and the
						// adapter is notified after every element.
						shops.clear();
						Log.d("Index", "json:" + json);
						JSONArray array = new JSONArray(json);
						for (int i=0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							Shop shop=Shop.fromJson(obj.toString());
							if (shop!=null) {
								shops.add(shop);
							}
							
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, "Network Error!", Toast.LENGTH_SHORT).show();
					}
				}
			}, 
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(context, "Network Error!", Toast.LENGTH_SHORT).show();  
				}
			});
		
		queue.add(stringRequest);
	}
	
	private static RequestQueue newRequestQueue(Context context) {
		// Prefers external cache storage and falls back to internal cache when it is unavailable;
		// mkdirs returns false without error if the folder already exists.
		File rootCache = context.getExternalCacheDir();
		
	    if (rootCache == null) {
	        Log.w(TAG, "Can't find External Cache Dir, " +
	                "switching to application specific cache directory");
	        rootCache = context.getCacheDir();
	    }

	    File cacheDir = new File(rootCache, DEFAULT_CACHE_DIR);
	    cacheDir.mkdirs();

	    // HurlStack sends requests through HttpURLConnection; start launches the cache and network
	    // dispatcher threads so added requests get processed.
	    HttpStack stack = new HurlStack();
	    Network network = new BasicNetwork(stack);
	    DiskBasedCache diskBasedCache = new DiskBasedCache(cacheDir, DEFAULT_DISK_USAGE_BYTES);
	    RequestQueue queue = new RequestQueue(diskBasedCache, network);
	    queue.start();

	    return queue;
	}
	
	@Override
	protected void onDestroy() {
		// Stops the dispatcher threads of whichever queue is in the field, the custom one from
		// onCreate or the fallback from pullShopsData.
		queue.stop();
		super.onDestroy();
	}

	View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if (v==backButton) {
				finish();
			}
		}
		
	};

	/**
	 * Registered on the back button in onCreate; any other view id is ignored.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId())
		{
			case R.id.back_button:
			{
				ShopList.this.finish();
				break;
			}
		}
	}
	
	class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return shops.size();
		}

		@Override
		public Object getItem(int position) {
			return shops.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, so an id does not follow a shop across reloads.
			return position;
		}
		
		/**
		 * Caches a row's child views in the row's tag so findViewById runs only when a row is
		 * first inflated.
		 */
		class ViewHolder {
			public TextView title;
			public TextView status;
			public TextView total;
			public TextView sell;
			public TextView time;
			public TextView distance;
			public NetworkImageView icon;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			// A null convertView means no recycled row is available, so a new one is inflated and
			// its holder attached; otherwise the recycled row's holder is reused.
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.shopitem, null);
				
				viewHolder = new ViewHolder();
				
				viewHolder.title=(TextView)convertView.findViewById(R.id.title);
				viewHolder.status=(TextView)convertView.findViewById(R.id.status);
				viewHolder.total=(TextView)convertView.findViewById(R.id.total);
				viewHolder.sell=(TextView)convertView.findViewById(R.id.sell);
				viewHolder.time=(TextView)convertView.findViewById(R.id.time);
				viewHolder.distance=(TextView)convertView.findViewById(R.id.distance);
				viewHolder.icon=(NetworkImageView)convertView.findViewById(R.id.icon);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Calling setImageUrl on a recycled row replaces its earlier image request, so a
			// previous shop's icon is not left in place.
			viewHolder.icon.setImageUrl(shops.get(position).getImage(), imageLoader);
			
			viewHolder.title.setText(shops.get(position).getName());
			
			viewHolder.status.setText(Utils.formatShopStatus(shops.get(position).getServiceStatus()));
			// Label and color follow the same OPEN test as Utils.formatShopStatus: red for OPEN in
			// any letter case, light gray otherwise.
			if (shops.get(position).getServiceStatus()!=null && shops.get(position).getServiceStatus().equalsIgnoreCase("OPEN")) {
				viewHolder.status.setTextColor(Color.RED);
				viewHolder.status.setText("营业中");
			} else {
				viewHolder.status.setTextColor(getResources().getColor(R.color.light_gray));
				viewHolder.status.setText("已打烊");
			}
			
			viewHolder.total.setText("商品数(" + shops.get(position).getGoods() + ")");
			viewHolder.sell.setText("总销量(" + shops.get(position).getSales() + ")");
			String time=String.format("%s-%s", shops.get(position).getOpenFrom(), shops.get(position).getOpenTo());
			viewHolder.time.setText(time);
			// Distance arrives as meters in text, so 3633.07 shows as 3.6km; a missing or
			// non-numeric distance throws from Utils.formatDistance.
			viewHolder.distance.setText(Utils.formatDistance(shops.get(position).getDistance()));
			
			return convertView;
		}
		
	}
}
