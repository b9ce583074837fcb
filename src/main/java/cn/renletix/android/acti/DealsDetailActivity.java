/*
 * Shows one deal's detail screen: onCreate reads a deals id, a seller id and two recommendation
 * flags from the launching intent, then starts up to three async requests (the detail, and
 * optionally recommendations by deals and by seller). Each request is paired with a
 * BasicNetHandlerTask whose parseData turns the HttpResponse into a status code that its
 * handleResult then switches on to fill or hide part of the layout. The dealsDetail field, set
 * only by a successful GetDealsDetail parse, is the shared state: every button handler checks it
 * for null, so taps made before the detail arrives do nothing. Favour, praise, use-deal and SMS
 * actions send further requests whose handlers update buttons, show a floating "+" popup, show
 * toasts or notify the favourites screen.
 */
package cn.renletix.android.acti;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.renletix.android.R;
import cn.renletix.android.cache.ClientIdCache;
import cn.renletix.android.cache.MyFavorCache;
import cn.renletix.android.cache.PhoneCache;
import cn.renletix.android.model.BundleKey;
import cn.renletix.android.model.CheckType;
import cn.renletix.android.model.Deals;
import cn.renletix.android.model.DealsDetail;
import cn.renletix.android.net.AddDownloadTimeParams;
import cn.renletix.android.net.AddFavorParams;
import cn.renletix.android.net.GetDealsDetailParams;
import cn.renletix.android.net.PraiseParams;
import cn.renletix.android.net.RecommendOtherByDealsParams;
import cn.renletix.android.net.RecommendOtherBySellerParams;
import cn.renletix.android.net.SendSmsParams;
import cn.renletix.android.ui.LoadingDialog;
import cn.renletix.android.util.AsyncImageLoader;
import cn.renletix.android.util.JSONArrayMock;

import com.drarotro.android.control.AsyncNetTaskRunner;
import com.drarotro.android.control.BasicNetHandlerTask;
import com.drarotro.android.model.CommonActivity;
import com.drarotro.android.util.CheckUtil;
import com.drarotro.android.util.CommunicationUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on the inherited sp field to read and write cached client id and phone values, and on
 * getHolder() to reach handlers registered by other screens.
 */
public class DealsDetailActivity extends CommonActivity {

	private View returnBtn;
	private View commentBtn;
	private View shareBtn;
	private ImageView dealsImg;
	private TextView dealsTitle;
	private TextView favorBtn;
	private TextView praiseBtn;
	private View useDealsBtn;
	private TextView dealsDetailText;
	private TextView sellerInfoText;
	private TextView validText;
	private TextView addressText;
	private TextView phoneText;

	private View recommendByDealsLayout;
	private View recommendBySellerLayout;
	private LinearLayout recommendListByDeals;
	private LinearLayout recommendListBySeller;
	private LinearLayout storesList;
	private View moreStoresBtn;

	/**
	 * Null until GetDealsDetail.parseData parses a reply; updateView, the share, phone, address,
	 * stores, comment, use, favour and praise handlers all read it.
	 */
	private DealsDetail dealsDetail;
	/**
	 * Filled by RecommendOtherByDeals.parseData and turned into cells by
	 * updateDealsRecommendLayout; the seller list below pairs the same way with
	 * RecommendOtherBySeller.
	 */
	private List<Deals> recommendDealsList = new ArrayList<Deals>();
	private List<Deals> recommendSellerList = new ArrayList<Deals>();

	/**
	 * Pixel sizes read from dimension resources in onCreate; they stay 0 until then and set each
	 * store row's padding and divider height in updateView.
	 */
	private int storeTextPadding = 0;
	private int storeLineHeight = 0;

	private RadioGroup tabGroup;
	private View dealsDetailLayout;
	private View sellerInfoLayout;

	/**
	 * Both default to true, are overwritten from the intent in onCreate and are forwarded when a
	 * recommendation cell opens another detail screen.
	 */
	private boolean isShowRecommendByDeals = true;
	private boolean isShowRecommendBySeller = true;

	/**
	 * The tag is the Deals object stored by updateDealsRecommendLayout. The new screen gets the
	 * deals-recommendation flag forced to false and inherits the seller flag, so once both are
	 * false, later screens send no recommendation requests.
	 */
	private OnClickListener onRecommendDealsClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Deals d = (Deals) v.getTag();
			Intent intent = new Intent(DealsDetailActivity.this, DealsDetailActivity.class);
			intent.putExtra(BundleKey.IS_SHOW_RECOMMEND_BY_DEALS, false);
			intent.putExtra(BundleKey.IS_SHOW_RECOMMEND_BY_SELLER, isShowRecommendBySeller);
			intent.putExtra(BundleKey.DEALS_ID, d.dealsId);
			intent.putExtra(BundleKey.SELLER_ID, d.sellerId);
			startActivity(intent);
		}
	};

	/**
	 * Mirror of onRecommendDealsClick: here the seller-recommendation flag is forced to false and
	 * the deals flag is inherited.
	 */
	private OnClickListener onRecommendSellerClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Deals d = (Deals) v.getTag();
			Intent intent = new Intent(DealsDetailActivity.this, DealsDetailActivity.class);
			intent.putExtra(BundleKey.IS_SHOW_RECOMMEND_BY_DEALS, isShowRecommendByDeals);
			intent.putExtra(BundleKey.IS_SHOW_RECOMMEND_BY_SELLER, false);
			intent.putExtra(BundleKey.DEALS_ID, d.dealsId);
			intent.putExtra(BundleKey.SELLER_ID, d.sellerId);
			startActivity(intent);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acti_deals_detail);

		// getDimensionPixelSize rounds the dimension to whole pixels, keeping at least 1 px for a
		// non-zero size.
		storeTextPadding = getResources().getDimensionPixelSize(R.dimen.store_text_padding);
		storeLineHeight = getResources().getDimensionPixelSize(R.dimen.store_line_height);

		returnBtn = findViewById(R.id.return_button);
		commentBtn = findViewById(R.id.comment_button);
		shareBtn = findViewById(R.id.share_button);
		dealsImg = (ImageView) findViewById(R.id.deals_img);
		dealsTitle = (TextView) findViewById(R.id.deals_name);
		useDealsBtn = findViewById(R.id.deals_use_btn);
		favorBtn = (TextView) findViewById(R.id.favor_button);
		praiseBtn = (TextView) findViewById(R.id.praise_button);
		// Both listeners are field initializers declared near the end of the class; those run
		// before onCreate, so they are already set here.
		favorBtn.setOnClickListener(onFavorClick);
		praiseBtn.setOnClickListener(onPraiseClick);
		dealsDetailText = (TextView) findViewById(R.id.deals_detail_text);
		sellerInfoText = (TextView) findViewById(R.id.seller_info_text);
		dealsDetailLayout = findViewById(R.id.deals_detail_layout);
		sellerInfoLayout = findViewById(R.id.seller_info_layout);
		validText = (TextView) findViewById(R.id.valid);
		addressText = (TextView) findViewById(R.id.address);
		phoneText = (TextView) findViewById(R.id.phone);
		recommendByDealsLayout = findViewById(R.id.deals_recommend_layout);
		recommendListByDeals = (LinearLayout) findViewById(R.id.deals_recommend_list);
		recommendBySellerLayout = findViewById(R.id.seller_recommend_layout);
		recommendListBySeller = (LinearLayout) findViewById(R.id.seller_recommend_list);
		storesList = (LinearLayout) findViewById(R.id.stores_list);
		moreStoresBtn = findViewById(R.id.more_stores);
		tabGroup = (RadioGroup) findViewById(R.id.tab_group);
		// Switches between two panes by toggling each pane's text and layout together; any other
		// checked id leaves visibility unchanged.
		tabGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.deals_detail_btn:
					dealsDetailText.setVisibility(View.VISIBLE);
					dealsDetailLayout.setVisibility(View.VISIBLE);
					sellerInfoText.setVisibility(View.GONE);
					sellerInfoLayout.setVisibility(View.GONE);
					break;
				case R.id.seller_info_btn:
					sellerInfoText.setVisibility(View.VISIBLE);
					sellerInfoLayout.setVisibility(View.VISIBLE);
					dealsDetailText.setVisibility(View.GONE);
					dealsDetailLayout.setVisibility(View.GONE);
					break;
				default:
					break;
				}
				
			}
		});

		// Missing extras fall back to true for both flags and 0 for both ids.
		Intent intent = getIntent();
		isShowRecommendByDeals = intent.getBooleanExtra(BundleKey.IS_SHOW_RECOMMEND_BY_DEALS, true);
		isShowRecommendBySeller = intent.getBooleanExtra(BundleKey.IS_SHOW_RECOMMEND_BY_SELLER, true);
		final int dealsId = intent.getIntExtra(BundleKey.DEALS_ID, 0);
		final int sellerId = intent.getIntExtra(BundleKey.SELLER_ID, 0);
		// The client id is read once from the cache and sent with every request started here.
		ClientIdCache cache = new ClientIdCache();
		String clientId = cache.getCacheData(sp);
		// The detail request is always sent; the two recommendation requests only when their flags
		// are true.
		AsyncNetTaskRunner.excuteTask(new GetDealsDetailParams(clientId, dealsId, sellerId), new GetDealsDetail());

		if (isShowRecommendByDeals) {
			AsyncNetTaskRunner.excuteTask(new RecommendOtherByDealsParams(clientId, dealsId), new RecommendOtherByDeals());
		}
		if (isShowRecommendBySeller) {
			AsyncNetTaskRunner.excuteTask(new RecommendOtherBySellerParams(clientId, dealsId, sellerId), new RecommendOtherBySeller());
		}
		
		// Listeners are wired right away, while the requests may still be pending, which is why
		// each handler checks dealsDetail first.
		init();
	}

	private void init() {
		initReturnClick();
		initPhoneClick();
		initAddressClick();
		initCommentClick();
		initShareClick();
		initStoresClick();
		initUseDealsClick();
	}

	private void initReturnClick() {
		returnBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DealsDetailActivity.this.finish();
			}
		});
	}

	private void initPhoneClick() {
		phoneText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dials the phone number from the loaded detail through CommunicationUtil.
				if (dealsDetail != null) {
					CommunicationUtil.call(DealsDetailActivity.this, dealsDetail.phone);
				}
			}
		});
	}

	private void initUseDealsClick() {
		useDealsBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dealsDetail != null) {
					// Nothing is opened for TYPE_0; a checkType of 1 opens the coupon picture, and
					// any value above 1 opens the SMS popup. For example, checkType 3 shows the
					// popup, and that value is later sent with the SMS request.
					if (dealsDetail.checkType != CheckType.TYPE_0) {
						if (dealsDetail.checkType == 1) {
							Intent intent = new Intent(DealsDetailActivity.this, DealsPhotoActivity.class);
							intent.putExtra(BundleKey.CUOPON_PIC, dealsDetail.cuoponPic);
							startActivity(intent);
						} else if (dealsDetail.checkType > 1) {
							PopupWindow pw = new SMSPopupWindow(DealsDetailActivity.this);
							// showAsDropDown places the popup below its anchor, so shifting it up
							// by the top bar's height puts the popup's top at the top bar's top
							// and covers the bar.
							int offsetY = findViewById(R.id.top_bar).getHeight();
							pw.showAsDropDown(findViewById(R.id.top_bar), 0, -offsetY);
						}

					}

					// Sent on every click while the detail is loaded, whichever branch above ran;
					// AddDownloadTime does not read the reply.
					ClientIdCache cache = new ClientIdCache();
					String clientId = cache.getCacheData(sp);
					AsyncNetTaskRunner.excuteTask(new AddDownloadTimeParams(clientId, dealsDetail.dealsId), new AddDownloadTime());
				}
			}
		});

	}

	private void initAddressClick() {
		addressText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dealsDetail != null) {
					// Passes the location, title and address so the map screen can mark the
					// seller.
					Intent intent = new Intent(DealsDetailActivity.this, SellerAddressActivity.class);
					intent.putExtra(BundleKey.LONGITUDE, dealsDetail.lon);
					intent.putExtra(BundleKey.LATITUDE, dealsDetail.lat);
					intent.putExtra(BundleKey.SELLER_NAME, dealsDetail.title);
					intent.putExtra(BundleKey.SELLER_ADDRESS, dealsDetail.address);
					startActivity(intent);
				}
			}
		});
	}

	private void initStoresClick() {
		moreStoresBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dealsDetail != null) {
					// Passes both ids so the stores screen can fetch the full branch list.
					Intent intent = new Intent(DealsDetailActivity.this, StoresActivity.class);
					intent.putExtra(BundleKey.DEALS_ID, dealsDetail.dealsId);
					intent.putExtra(BundleKey.SELLER_ID, dealsDetail.sellerId);
					startActivity(intent);
				}
			}
		});
	}

	private void initCommentClick() {
		commentBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dealsDetail != null) {
					// The detail's title is sent under the SELLER_NAME key.
					Intent intent = new Intent(DealsDetailActivity.this, CommentListActivity.class);
					intent.putExtra(BundleKey.DEALS_ID, dealsDetail.dealsId);
					intent.putExtra(BundleKey.SELLER_NAME, dealsDetail.title);
					startActivity(intent);
				}
			}
		});
	}

	private void initShareClick() {
		shareBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dealsDetail != null) {
					// The share text is a fixed sentence with the deal's title and subTitle
					// inserted; createChooser lets the user pick the receiving app each time.
					StringBuffer buff = new StringBuffer();
					buff.append("我正在使用");
					buff.append(dealsDetail.title);
					buff.append("的【");
					buff.append(dealsDetail.subTitle);
					buff.append("】，来自简单好用的一起惠。");

					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, "一起惠");
					shareIntent.putExtra(Intent.EXTRA_TEXT, buff.toString());
					startActivity(Intent.createChooser(shareIntent, "分享"));
				}
			}
		});
	}

	/**
	 * Empty: this screen handles no messages of its own.
	 */
	@Override
	public void handleMsg(Message msg) {

	}

	/**
	 * Runs only from GetDealsDetail's success branch. Favour state comes from the local
	 * MyFavorCache, not from the server reply, and the favoured styling here must match the
	 * styling applied in onFavorClick.
	 */
	private void updateView() {
		if (dealsDetail != null) {
			AsyncImageLoader.load(dealsImg, dealsDetail.pic);
			dealsTitle.setText(dealsDetail.subTitle);
			MyFavorCache myFavorcache =new MyFavorCache(this);
			if(!myFavorcache.isFavor(dealsDetail.dealsId)){
				favorBtn.setText(String.valueOf(dealsDetail.favourCount));				
			}else{
				favorBtn.setClickable(false);
				favorBtn.setTextColor(Color.rgb(139, 193, 110));
				favorBtn.setText("已收藏");
				favorBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.favor_btn_f, 0, 0);
				favorBtn.setBackgroundResource(R.drawable.favor_btn_bg_2);
			}
			// Shows the praise count as received; PraiseHandler later increments the same field in
			// place.
			praiseBtn.setText(String.valueOf(dealsDetail.praiseCount));
			sellerInfoText.setText(dealsDetail.sellerInfo);
			dealsDetailText.setText(dealsDetail.discription);
			validText.setText("有效期： 截止至" + dealsDetail.endtime);
			addressText.setText("地址： " + dealsDetail.address);
			phoneText.setText("电话： " + dealsDetail.phone);

			// Assumes the list is non-null. Three or more branches show the "more stores" button;
			// with fewer, it keeps whatever visibility the layout gives it.
			List<DealsDetail.SubBranch> subBranchList = dealsDetail.subBranchList;

			if (subBranchList.size() >= 3) {
				moreStoresBtn.setVisibility(View.VISIBLE);
			}

			// Each branch adds two children, a padded text row and a divider line, so 4 branches
			// add 8 views to storesList.
			for (DealsDetail.SubBranch s : subBranchList) {
				TextView tv = new TextView(this);
				tv.setPadding(storeTextPadding, storeTextPadding, storeTextPadding, storeTextPadding);
				tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv.setText(s.branch);

				View line = new View(this);
				line.setBackgroundResource(R.color.light_pink);
				line.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, storeLineHeight));

				storesList.addView(tv);
				storesList.addView(line);

			}
			
			// The use button is hidden for TYPE_0 and shown for every other checkType, which
			// matches the use handler opening nothing for TYPE_0.
			if(dealsDetail.checkType == CheckType.TYPE_0){
				useDealsBtn.setVisibility(View.GONE);
			}else{
				useDealsBtn.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Inflates one cell per recommended deal. Width 0 with weight 1 makes the cells share the row
	 * equally, so 4 cells each take a quarter. The Deals tag is what onRecommendDealsClick reads
	 * back.
	 */
	private void updateDealsRecommendLayout() {
		List<Deals> dealsList = recommendDealsList;
		LayoutInflater inflater = LayoutInflater.from(this);

		for (Deals d : dealsList) {
			View v = inflater.inflate(R.layout.recommend_deals, null);
			ImageView image = (ImageView) v.findViewById(R.id.deals_img);
			AsyncImageLoader.load(image, d.pic);
			TextView text = (TextView) v.findViewById(R.id.deals_title);
			text.setText(d.subTitle);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.weight = 1;
			v.setLayoutParams(lp);
			v.setOnClickListener(onRecommendDealsClick);
			v.setTag(d);

			recommendListByDeals.addView(v);
		}
	}

	/**
	 * Same as updateDealsRecommendLayout, but for the seller list and its click handler.
	 */
	private void updateSellerRecommendLayout() {
		List<Deals> dealsList = recommendSellerList;
		LayoutInflater inflater = LayoutInflater.from(this);

		for (Deals d : dealsList) {
			View v = inflater.inflate(R.layout.recommend_deals, null);
			ImageView image = (ImageView) v.findViewById(R.id.deals_img);
			AsyncImageLoader.load(image, d.pic);
			TextView text = (TextView) v.findViewById(R.id.deals_title);
			text.setText(d.subTitle);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.weight = 1;
			v.setLayoutParams(lp);
			v.setOnClickListener(onRecommendSellerClick);
			v.setTag(d);

			recommendListBySeller.addView(v);
		}
	}

	/**
	 * With no detail there is nothing to show, so the screen closes after the toast.
	 */
	private void onGetDetailFail() {
		Toast.makeText(this, "获取优惠详情失败", Toast.LENGTH_LONG).show();
		finish();
	}

	/**
	 * preRequest shows a LoadingDialog, and handleResult always dismisses it before either drawing
	 * the view or closing the screen.
	 */
	private class GetDealsDetail extends BasicNetHandlerTask<Integer> {
		private static final int SUCCESS = 0;
		private static final int FAIL = SUCCESS + 1;
		private Dialog loadingDialog;

		@Override
		public void preRequest() {
			loadingDialog = new LoadingDialog(DealsDetailActivity.this);
			loadingDialog.show();
		}

		@Override
		public Integer parseData(HttpResponse response) {
			int result = FAIL;
			String responseText = responseToString(response);

			// An empty reply, the literal text "null" or unparsable JSON all leave result as FAIL.
			if (!responseText.equals("") && !responseText.equals("null")) {
				try {
					JSONObject json = new JSONObject(responseText);
					// dealsDetail is assigned only after the JSON object parses, so click handlers
					// never see a half-built value from a failed parse.
					dealsDetail = new DealsDetail(json);
					result = SUCCESS;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		public void handleResult(Integer result) {
			// Checked because the dialog may already be gone, for example if it was dismissed
			// elsewhere.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}

			switch (result) {
			case SUCCESS:
				updateView();
				break;
			case FAIL:
				onGetDetailFail();
				break;
			}
		}
	}

	/**
	 * The recommendation array is read from the "dealsMessage" key through JSONArrayMock, and each
	 * element becomes a Deals. An empty array still counts as SUCCESS, so the section is shown
	 * with no cells.
	 */
	private class RecommendOtherByDeals extends BasicNetHandlerTask<Integer> {
		private static final int SUCCESS = 0;
		private static final int FAIL = SUCCESS + 1;

		@Override
		public void preRequest() {
		}

		@Override
		public Integer parseData(HttpResponse response) {
			int result = FAIL;
			String responseText = responseToString(response);
			if (!responseText.equals("") && !responseText.equals("null")) {
				try {
					JSONObject json = new JSONObject(responseText);
					JSONArray array = JSONArrayMock.mock(json, "dealsMessage");
					for (int i = 0; i < array.length(); i++) {
						Deals d = new Deals(array.optJSONObject(i));
						recommendDealsList.add(d);
					}
					result = SUCCESS;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		public void handleResult(Integer result) {
			switch (result) {
			case SUCCESS:
				// The section is made visible before the cells are added; on FAIL it is removed
				// from the layout.
				recommendByDealsLayout.setVisibility(View.VISIBLE);
				updateDealsRecommendLayout();
				break;
			case FAIL:
				recommendByDealsLayout.setVisibility(View.GONE);
				break;

			}
		}
	}

	/**
	 * Same parsing and visibility rules as RecommendOtherByDeals, writing into recommendSellerList
	 * and the seller section.
	 */
	private class RecommendOtherBySeller extends BasicNetHandlerTask<Integer> {
		private static final int SUCCESS = 0;
		private static final int FAIL = SUCCESS + 1;

		@Override
		public void preRequest() {

		}

		@Override
		public Integer parseData(HttpResponse response) {
			int result = FAIL;
			String responseText = responseToString(response);
			if (!responseText.equals("") && !responseText.equals("null")) {
				try {
					JSONObject json = new JSONObject(responseText);
					JSONArray array = JSONArrayMock.mock(json, "dealsMessage");
					for (int i = 0; i < array.length(); i++) {
						Deals d = new Deals(array.optJSONObject(i));
						recommendSellerList.add(d);
					}
					result = SUCCESS;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		public void handleResult(Integer result) {
			switch (result) {
			case SUCCESS:
				recommendBySellerLayout.setVisibility(View.VISIBLE);
				updateSellerRecommendLayout();
				break;
			case FAIL:
				recommendBySellerLayout.setVisibility(View.GONE);
				break;

			}

		}
	}

	/**
	 * Success means the reply's "result" field equals "success"; optString returns an empty string
	 * for a missing key, so a reply without that key counts as FAIL. A failure changes nothing on
	 * screen.
	 */
	private class PraiseHandler extends BasicNetHandlerTask<Integer>{
		private final int SUCCESS = 0;
		private final int FAIL = SUCCESS + 1;
		private TextView view;

		private PraiseHandler(TextView v) {
			this.view = v;
		}

		@Override
		public void preRequest() {

		}

		@Override
		public Integer parseData(HttpResponse response) {
			int result = FAIL;
			String responseText = responseToString(response);
			// A literal "null" reply is not JSON text for an object, so the JSONObject constructor
			// throws and the result stays FAIL.
			if (responseText != null && !responseText.equals("")) {
				try {
					JSONObject json = new JSONObject(responseText);
					if(json.optString("result").equals("success")){
						result = SUCCESS;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return result;
		}

		@Override
		public void handleResult(Integer result) {
			if(result == SUCCESS){
				// The pre-increment updates the stored count and shows the new value, for example
				// 7 becomes 8. The popup is anchored to the tapped view.
				praiseBtn.setText(String.valueOf(++dealsDetail.praiseCount));
				PraisePlusView ppv = new PraisePlusView(view.getContext());
				ppv.showAtLocation(view);
			}
		}

	}

	/**
	 * A non-focusable popup showing a plus image that plays an out animation once and dismisses
	 * itself when it ends. The display metrics are read once in the constructor to convert the
	 * vertical offset to pixels.
	 */
	private class PraisePlusView extends PopupWindow implements AnimationListener {
		private ImageView view;
		private Animation anim;
		private DisplayMetrics metrics = new DisplayMetrics();

		public PraisePlusView(Context context) {
			super(context);
			this.setWidth(LayoutParams.WRAP_CONTENT);
			this.setHeight(LayoutParams.WRAP_CONTENT);
			view = new ImageView(context);
			view.setImageResource(R.drawable.plus);
			setContentView(view);
			setFocusable(false);
			setBackgroundDrawable(new ColorDrawable());

			// With false as the direction, makeOutAnimation slides the image out toward the left.
			anim = AnimationUtils.makeOutAnimation(context, false);
			anim.setAnimationListener(this);

			WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = manager.getDefaultDisplay();
			display.getMetrics(metrics);
		}

		public void showAtLocation(View parent) {
			int[] location = new int[2];
			parent.getLocationOnScreen(location);
			// Places the popup 25 dp above the parent's top-left corner; at density 2.0 that is 50
			// px above.
			int yOffset = Math.round(metrics.density * 25);
			super.showAtLocation(parent, Gravity.NO_GRAVITY, location[0], location[1] - yOffset);
			view.startAnimation(anim);
		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {

			// Dismissal is posted to the view's message queue, so the window is removed after the
			// animation callback has returned.
			view.post(new Runnable() {

				@Override
				public void run() {
					dismiss();
				}
			});
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

	}

	/**
	 * parseData returns null without reading the response and handleResult does nothing, so the
	 * server's reply is ignored.
	 */
	private class AddDownloadTime extends BasicNetHandlerTask<Integer>{

		@Override
		public void preRequest() {
			
		}

		@Override
		public Integer parseData(HttpResponse response) {
			return null;
		}

		@Override
		public void handleResult(Integer result) {
			
		}

	}

	/**
	 * A full-screen, focusable popup so its EditText can take keyboard input; the translucent grey
	 * backdrop dims the screen behind it. The phone field is prefilled from PhoneCache.
	 */
	private class SMSPopupWindow extends PopupWindow{
		private View smsLayoutReturnBtn;
		private EditText userPhoneText;
		private View submitBtn;
		
		public SMSPopupWindow(Context context) {
			super(context);
			View view = LayoutInflater.from(context).inflate(R.layout.popup_coupon_sms, null);
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			setContentView(view);
			setFocusable(true);
			setOutsideTouchable(true);
			// Alpha 120 out of 255 makes the grey backdrop a little under half opaque.
			setBackgroundDrawable(new ColorDrawable(Color.argb(120, 120, 120, 120)));
			


			smsLayoutReturnBtn = view.findViewById(R.id.sms_return);
			smsLayoutReturnBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			
			userPhoneText = (EditText) view.findViewById(R.id.user_phone_text);
			submitBtn = view.findViewById(R.id.sumit_btn);
			
			PhoneCache cache = new PhoneCache();
			String phone = cache.getCacheData(sp);
			userPhoneText.setText(phone);
			
			submitBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(dealsDetail != null){
						// The number is trimmed before validation, so surrounding spaces do not
						// fail the CheckUtil test.
						String phone = userPhoneText.getText().toString().trim();
						if(CheckUtil.isMobilePhoneNumber(phone)){
							ClientIdCache cache = new ClientIdCache();
							String clientId = cache.getCacheData(sp);
							PhoneCache pCache = new PhoneCache();
							// The phone is cached before the request is sent, so the next popup is
							// prefilled even if sending fails.
							pCache.setCacheData(sp, phone);
							AsyncNetTaskRunner.excuteTask(new SendSmsParams(clientId, dealsDetail.dealsId, dealsDetail.checkType, phone), new SendSms());
							// Clicking the return button reuses its dismiss handler to close the
							// popup right after the request starts.
							smsLayoutReturnBtn.performClick();
						}else{
							Toast.makeText(DealsDetailActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
						}
						
					}
					
				}
			});
			
			
		}
	
	}
	
	/**
	 * Success uses the same "result" equals "success" test as PraiseHandler; each outcome shows
	 * its own long toast.
	 */
	private class SendSms extends BasicNetHandlerTask<Integer>{
		private static final int SUCCESS = 0;
		private static final int FAIL = SUCCESS +1; 

		@Override
		public void preRequest() {
			
		}

		@Override
		public Integer parseData(HttpResponse response) {
			int result = FAIL;
			String responseText = responseToString(response);
			if(responseText != null && !responseText.equals("")){
				try {
					JSONObject json = new JSONObject(responseText);
					if(json.optString("result").equals("success")){
						result = SUCCESS;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			return result;
		}

		@Override
		public void handleResult(Integer result) {
			switch(result){
			case SUCCESS:
				Toast.makeText(DealsDetailActivity.this, "短信已送，请注意查收", Toast.LENGTH_LONG).show();
				break;
			case FAIL:
				Toast.makeText(DealsDetailActivity.this, "获取短信优惠失败，请重试", Toast.LENGTH_LONG).show();
				break;
			}
		}
		
	}
	
	/**
	 * preRequest disables the tapped view so repeat taps cannot start another request while this
	 * one is pending.
	 */
	private class AddFaovrHandler extends BasicNetHandlerTask<Integer> {
		private final int SUCCESS = 0;
		private final int FAIL = SUCCESS + 1;
		private TextView view;

		private AddFaovrHandler(TextView v) {
			this.view = v;
		}

		@Override
		public void preRequest() {
			view.setClickable(false);
		}

		@Override
		public Integer parseData(HttpResponse response) {
			int result = FAIL;
			String responseText = responseToString(response);

			if (responseText != null && !responseText.equals("")) {
				try {
					JSONObject json = new JSONObject(responseText);
					if (json.optString("result").equals("success")) {
						result = SUCCESS;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return result;
		}

		@Override
		public void handleResult(Integer result) {
			// The local favour cache and the button were already updated in onFavorClick before
			// this request was sent.
			if (result == SUCCESS) {
				// On success the favourites screen is told to refresh through its registered
				// handler. If that screen has no handler registered, nothing is sent.
				Handler h = DealsDetailActivity.this.getHolder().getHandler(FavorActivity.class.getSimpleName());
				if (h != null) {
					Message.obtain(h, FavorActivity.UPDATE_FAVOR_LIST).sendToTarget();
				}
			}

		}

	}

	/**
	 * Acts only when the deal is not yet in MyFavorCache. The cache and the button styling are
	 * updated at once, before the server answers, and the styling matches the favoured branch of
	 * updateView.
	 */
	private OnClickListener onFavorClick=new OnClickListener(){

		@Override
		public void onClick(View v) {
			if(dealsDetail != null){
				MyFavorCache mfCache = new MyFavorCache(DealsDetailActivity.this);
				if(!mfCache.isFavor(dealsDetail.dealsId)){
					mfCache.addFavor(dealsDetail.dealsId);
					favorBtn.setClickable(false);
					favorBtn.setTextColor(Color.rgb(139, 193, 110));
					favorBtn.setText("已收藏");
					favorBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.favor_btn_f, 0, 0);
					favorBtn.setBackgroundResource(R.drawable.favor_btn_bg_2);
					
					ClientIdCache cache = new ClientIdCache();
					String clientId = cache.getCacheData(sp);
					AsyncNetTaskRunner.excuteTask(new AddFavorParams(clientId, dealsDetail.dealsId, dealsDetail.sellerId), new AddFaovrHandler(
							(TextView) v));		
				}
			}
		}
	};
	
	/**
	 * Nothing stops repeated praise, so each tap sends a new request, and each success adds one to
	 * the shown count.
	 */
	private OnClickListener onPraiseClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// the detail may not be loaded yet
			if (dealsDetail == null) {
				return;
			}
			ClientIdCache cache = new ClientIdCache();
			String clientId = cache.getCacheData(sp);

			// The tapped view is passed on so PraiseHandler can anchor its "+" popup to it.
			AsyncNetTaskRunner.excuteTask(new PraiseParams(clientId, dealsDetail.dealsId), new PraiseHandler((TextView) v));
		}
	};	

}
