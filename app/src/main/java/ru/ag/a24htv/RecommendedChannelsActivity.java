/*
 * Shows a grid of recommended channels and routes a tap on one to a player screen, an error alert,
 * or an overlay listing the packets that contain the channel. onResume makes sure a user profile
 * exists, recovering it first if needed, and then loadData fetches, sorts and shows the channels
 * through the shared channels list and its adapter. A channel the user holds opens ChannelActivity
 * on tablets or PhoneChannelActivity otherwise; for any other channel a packet lookup decides
 * between opening it, an alert, or showDialog. A slide-in PIN panel for parental control is driven
 * by showParentalDialog(Channel) and hideParental, and a result code of 1 from any launched screen
 * closes this one too.
 */
package ru.ag.a24htv;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

import ru.ag.a24htv.Data.Channel;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.Program;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.Data.UserProfile;
import ru.ag.a24htv.Data.Video;
import ru.ag.a24htv.DataAdapters.PacketListAdapter;
import ru.ag.a24htv.DataAdapters.RecommendedChannelsListViewAdapter;

public class RecommendedChannelsActivity extends AppCompatActivity implements HasBuyDialog {

	@InjectView(R.id.toolbar)
	Toolbar toolbar;
	@InjectView(R.id.custom_toolbar)
	RelativeLayout customToolbar;

	@InjectView(R.id.channelsList)
	ExpandableHeightGridView channelsList;
	@InjectView(R.id.title)
	TextView mTitleTextView;
	@InjectView(R.id.search)
	ImageView mSearchWidget;

	/**
	 * Created once in onCreate and handed to adapter; loadData clears and refills this same
	 * instance before notifyDataSetChanged, and the grid's click handler indexes into it by
	 * position.
	 */
	ArrayList<Channel> channels;
	RecommendedChannelsListViewAdapter adapter;

	@InjectView(R.id.dialog_to_profile)
	RelativeLayout dialog_to_profile;
	@InjectView(R.id.dialog_channel_name)
	TextView dialog_channel_name;
	@InjectView(R.id.packets_list)
	LinearLayout packets_list;

	/**
	 * PIN panel kept below the screen through translationY; a translationY of 0 slides it into
	 * view.
	 */
	@InjectView(R.id.parentPinLayout)
	LinearLayout parentPinLayout;
	@InjectView(R.id.code)
	EditText code;

	@Override
	public void showDialog(ArrayList<Packet> packets, String channel_name) {
		// The empty listener makes the overlay clickable, so taps on it are consumed and do not
		// reach the grid underneath.
		dialog_to_profile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});
		// The heading is the channel string, the name in quotes, the in_following_packets string
		// and a closing colon.
		dialog_channel_name.setText(getString(R.string.channel) + " \"" + channel_name
				+ "\" " + getString(R.string.in_following_packets) + ":");

		PacketListAdapter adapter = new PacketListAdapter(RecommendedChannelsActivity.this, R.layout.packet_list_item, packets);
		// Rows from an earlier call are removed first, so opening the overlay for a second channel
		// does not stack its packets under the first one's.
		packets_list.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A LinearLayout has no adapter of its own, so each row is built through
			// PacketListAdapter with no recycled view and added directly; all rows are created at
			// once.
			View view = adapter.getView(i, null, packets_list);
			packets_list.addView(view);
		}

		dialog_to_profile.setVisibility(View.VISIBLE);
		// Raises the overlay above its siblings, such as the grid, so it is drawn on top.
		dialog_to_profile.bringToFront();
	}//showDialog

	/**
	 * Slides the PIN panel down by the real display height (getRealSize includes the system bar
	 * areas), then empties and unfocuses the PIN field and hides the keyboard so a half-typed PIN
	 * does not carry over to the next opening.
	 */
	@OnClick(R.id.cancelDialog)
	public void hideParental() {
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getRealSize(size);
		float screenHeight = size.y;
		parentPinLayout.animate()
				.translationY(screenHeight)
				.setListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animator) {
					}

					@Override
					public void onAnimationEnd(Animator animator) {
					}

					@Override
					public void onAnimationCancel(Animator animator) {
					}

					@Override
					public void onAnimationRepeat(Animator animator) {
					}
				});
		code.setText("");
		code.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(code.getWindowToken(), 0);
	}

	/**
	 * Slides the PIN panel in, focuses the PIN field and waits for four characters before acting
	 * on chn. The key listener is replaced on every call, so it always acts on the latest channel,
	 * and screenHeight is captured here for the slide-out.
	 */
	@Override
	public void showParentalDialog(final Channel chn) {
		final Point size = new Point();
		getWindowManager().getDefaultDisplay().getRealSize(size);
		final float screenHeight = size.y;
		parentPinLayout.animate()
				.translationY(0);
		// The empty listener consumes taps on the panel so they do not fall through to the grid.
		parentPinLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});


		// onKey runs for each key event on the field; below four characters it returns false and
		// the field handles the key as usual.
		code.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int i, KeyEvent keyEvent) {
				if (code.length() == 4) {
					// The typed text is compared with User.parent_control_pin; on a match the
					// panel slides out and the keyboard is hidden before the channel is opened or
					// an alert is shown.
					if (User.parent_control_pin.equals(code.getText().toString())) {
						parentPinLayout.animate()
								.translationY(screenHeight)
								.setListener(new Animator.AnimatorListener() {
									@Override
									public void onAnimationStart(Animator animator) {
									}

									@Override
									public void onAnimationEnd(Animator animator) {
									}

									@Override
									public void onAnimationCancel(Animator animator) {
									}

									@Override
									public void onAnimationRepeat(Animator animator) {
									}
								});
						code.clearFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(code.getWindowToken(), 0);
						// Same outcome as a grid tap on a held channel: an available one opens the
						// player chosen by the isTablet resource, otherwise an alert explains the
						// refusal.
						if (User.getChannel(chn.id).isAvailable) {

							Intent intent;

							if (getResources().getBoolean(R.bool.isTablet))
								intent = new Intent(RecommendedChannelsActivity.this, ChannelActivity.class);
							else
								intent = new Intent(RecommendedChannelsActivity.this, PhoneChannelActivity.class);
							intent.putExtra("channel_id", chn.id);
							intent.putExtra("channel_name", chn.name);
							intent.putExtra("channel_ar", chn.ar);
							intent.putExtra("timestamp", 0);
							// Every launch here uses request code 0; onActivityResult looks only
							// at the result code.
							startActivityForResult(intent, 0);
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(RecommendedChannelsActivity.this);
							// Only the first access error is shown; an empty list falls back to
							// the channel_not_accessible text.
							if (User.getChannel(chn.id).access_errors.size() > 0) {
								builder.setTitle(getString(R.string.error))
										.setMessage(User.getChannel(chn.id).access_errors.get(0))
										.setCancelable(false)
										.setPositiveButton("ОК",
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int id) {
														dialog.cancel();
													}
												});
								AlertDialog alert = builder.create();
								alert.show();
							} else {
								builder.setTitle(getString(R.string.error))
										.setMessage(getString(R.string.channel_not_accessible))
										.setCancelable(false)
										.setPositiveButton("ОК",
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int id) {
														dialog.cancel();
													}
												});
								AlertDialog alert = builder.create();
								alert.show();
							}
						}
					} else {
						// A wrong PIN shows a toast and closes the panel the same way as a match,
						// so another attempt needs a new showParentalDialog call.
						Toast.makeText(RecommendedChannelsActivity.this, getString(R.string.wrong_password), Toast.LENGTH_SHORT).show();
						parentPinLayout.animate()
								.translationY(screenHeight)
								.setListener(new Animator.AnimatorListener() {
									@Override
									public void onAnimationStart(Animator animator) {
									}

									@Override
									public void onAnimationEnd(Animator animator) {
									}

									@Override
									public void onAnimationCancel(Animator animator) {
									}

									@Override
									public void onAnimationRepeat(Animator animator) {
									}
								});
						code.clearFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(code.getWindowToken(), 0);
					}
					// Runs after both a match and a mismatch, so the next attempt starts from an
					// empty field; returning true consumes this key event.
					code.setText("");
					return true;
				} else return false;
			}
		});
		// Focus plus an implicit keyboard request lets the user type at once; hideParental and the
		// PIN check above undo both.
		code.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(code, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * These HasBuyDialog overloads do nothing on this screen; only the Channel variant has a PIN
	 * flow.
	 */
	@Override
	public void showParentalDialog(int trackId) {

	}

	@Override
	public void showParentalDialog(UserProfile program) {

	}

	@Override
	public void showParentalDialog(Program.Episode program) {

	}

	@Override
	public void showParentalDialog(Video.Episode program) {

	}

	@OnClick(R.id.cancel)
	public void hideDialog() {
		// Only hides the overlay; its rows stay until showDialog rebuilds them.
		dialog_to_profile.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//if back button pressed
		Log.e("key down", String.valueOf(keyCode) + ", back code = " + String.valueOf(KeyEvent.KEYCODE_BACK));
		// Back closes the packet overlay first when it is visible and consumes the event; in every
		// other case default handling runs and Back leaves the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (dialog_to_profile.getVisibility() == View.VISIBLE)) {
			hideDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The up arrow enabled in onCreate arrives as android.R.id.home and closes this
			// screen.
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@OnClick(R.id.toProfile)
	public void toProfile() {
		// Page -1 is passed to MainActivity; if that screen returns 1, onActivityResult closes
		// this one as well.
		Intent intent = new Intent(RecommendedChannelsActivity.this, MainActivity.class);
		intent.putExtra("page", -1);
		startActivityForResult(intent, 0);
		dialog_to_profile.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result of 1 from any launched screen is passed on to this screen's caller before
		// finishing, so it can close a chain of screens; other codes keep this screen open.
		if (resultCode == 1) {
			setResult(resultCode);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_channel_category);

		// Must follow setContentView, because injection looks views up in the inflated layout, and
		// precede any use of the fields below.
		ButterKnife.inject(this);

		if (getResources().getBoolean(R.bool.isTablet)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else {
			// Tablets may rotate freely, while phones are fixed to portrait.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		// height takes size.x and width size.y, so 4 columns are used when the display is wider
		// than tall, for example 1920 by 1080; otherwise tablets get 3 and phones 1.
		float height = size.x;
		float width = size.y;
		if (height > width)
			channelsList.setNumColumns(4);
		else if (getResources().getBoolean(R.bool.isTablet))
			channelsList.setNumColumns(3);
		else
			channelsList.setNumColumns(1);

		final float density = getResources().getDisplayMetrics().density;
		if (Build.VERSION.SDK_INT >= 21) {
			Window w = this.getWindow();
			w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			w.setStatusBarColor(getResources().getColor(R.color.MainBack));
		}
		// From API 28 the window draws under both system bars, so the toolbar grows by the status
		// bar height and is padded by it, a gradient view fills the navigation bar area, and the
		// grid and dialog buttons get padding. For example, a 56 px toolbar with a 24 px status
		// bar becomes 80 px with 24 px top padding.
		if (Build.VERSION.SDK_INT >= 28) {
			Window w = this.getWindow();
			w.setNavigationBarColor(getResources().getColor(R.color.FullTransparent));
			w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

			//Для версий, поддерживающих плавающий тулбар
			final int tbheight = toolbar.getLayoutParams().height;
			ViewGroup.LayoutParams params = toolbar.getLayoutParams();
			params.height = tbheight + Application24htv.getStatusbarHeight(this);
			toolbar.setLayoutParams(params);
			toolbar.setPadding(0, Application24htv.getStatusbarHeight(this), 0, 0);
			params = findViewById(R.id.navbar_gradient).getLayoutParams();
			params.height = Application24htv.getNavbarHeight(this);
			findViewById(R.id.navbar_gradient).setLayoutParams(params);
			findViewById(R.id.navbar_gradient).setVisibility(View.VISIBLE);
			// Side padding is 7 dp converted to pixels, for example 21 px at density 3; the top
			// padding clears the status bar plus Garbage.status_padding.
			channelsList.setPadding((int) (7 * density), (Application24htv.getStatusbarHeight(this) + Garbage.status_padding), (int) (7 * density), 0);
			findViewById(R.id.dialog_button_layout).setPadding(0, 0, 0, Application24htv.getNavbarHeight(this) * 2);
		}

		if (toolbar != null) {
			// The injected toolbar replaces the action bar and shows an up arrow; the built-in
			// title is switched off below because mTitleTextView carries the title.
			setSupportActionBar(toolbar);
			customToolbar.setVisibility(View.GONE);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			toolbar.bringToFront();
		}
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// Runs after the toolbar block, so customToolbar ends up visible even though that block
		// hid it.
		customToolbar.setVisibility(View.VISIBLE);
		mSearchWidget.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RecommendedChannelsActivity.this, SearchActivity.class);
				startActivityForResult(intent, 0);
			}
		});

		((TextView) findViewById(R.id.textView5)).setTypeface(Garbage.fontRegular);
		((Button) findViewById(R.id.cancelDialog)).setTypeface(Garbage.fontRegular);
		dialog_channel_name.setTypeface(Garbage.fontRegular);
		((TextView) findViewById(R.id.bullshittext)).setTypeface(Garbage.fontRegular);
		((TextView) findViewById(R.id.textView5)).setTypeface(Garbage.fontRegular);
		((Button) findViewById(R.id.cancel)).setTypeface(Garbage.fontRegular);
		((Button) findViewById(R.id.toProfile)).setTypeface(Garbage.fontRegular);
		mTitleTextView.setTypeface(Garbage.fontSemibold);
		code.setTypeface(Garbage.fontSemibold);

		mTitleTextView.setText(getString(R.string.on_air));

		// size is reused and now holds the real display size; the panel starts that far down, plus
		// both bar heights on API 28 and later, so it begins fully off-screen.
		getWindowManager().getDefaultDisplay().getRealSize(size);
		if (Build.VERSION.SDK_INT >= 28) {
			parentPinLayout.setTranslationY(size.y + Application24htv.getNavbarHeight(this) + Application24htv.getStatusbarHeight(this));
		} else
			parentPinLayout.setTranslationY(size.y);
		code.clearFocus();

		channels = new ArrayList<>();
		adapter = new RecommendedChannelsListViewAdapter(this, R.layout.recomendations_channel_item, channels);
		channelsList.setAdapter(adapter);
		channelsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int t, long l) {
				// t is the tapped position, used directly as an index into channels.
				final Channel chn = channels.get(t);
				// A channel held by the user opens when available and otherwise shows an alert
				// with its first access error or a generic message; any other channel is sent to
				// the packet lookup below.
				if (User.hasChannel(chn.id)) {
					if (User.getChannel(chn.id).isAvailable) {
						Intent intent;

						if (getResources().getBoolean(R.bool.isTablet))
							intent = new Intent(RecommendedChannelsActivity.this, ChannelActivity.class);
						else
							intent = new Intent(RecommendedChannelsActivity.this, PhoneChannelActivity.class);
						intent.putExtra("channel_id", chn.id);
						intent.putExtra("channel_ar", chn.ar);
						intent.putExtra("timestamp", 0);
						intent.putExtra("channel_name", chn.name);
						startActivityForResult(intent, 0);
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(RecommendedChannelsActivity.this);
						if (User.getChannel(chn.id).access_errors.size() > 0) {
							builder.setTitle(getString(R.string.error))
									.setMessage(User.getChannel(chn.id).access_errors.get(0))
									.setCancelable(false)
									.setPositiveButton("ОК",
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													dialog.cancel();
												}
											});
							AlertDialog alert = builder.create();
							alert.show();
						} else {
							builder.setTitle(getString(R.string.error))
									.setMessage(getString(R.string.channel_not_accessible))
									.setCancelable(false)
									.setPositiveButton("ОК",
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													dialog.cancel();
												}
											});
							AlertDialog alert = builder.create();
							alert.show();
						}
					}
				} else { //если не в пакете пользователя, показать пакеты, в которых присутствует
					// Asks the server which packets include the channel; the decision is made in
					// the success callback once the reply arrives.
					Api24htv api = Api24htv.getInstance(RecommendedChannelsActivity.this);
					api.getChannelPacket(chn.id, new APICallback() {
						@Override
						public void callback(Object result, Object params) {
							ArrayList<Packet> packets = new ArrayList<Packet>();
							try {
								JSONArray res = new JSONArray(result.toString());
								boolean p = false;
								// p becomes true when any returned packet has a subscription that
								// is not paused; all returned packets are still collected for the
								// overlay.
								for (int i = 0; i < res.length(); i++) {
									Packet pack = new Packet(res.getJSONObject(i));
									packets.add(pack);
									if (User.hasSubscription(pack.id) && (!User.getSubscription(pack.id).is_paused))
										p = true;
								}
								// With an active subscription the channel opens or an alert shows
								// as above, with null checks because User may not know the
								// channel; otherwise showDialog lists every returned packet. For
								// example, packets A and B with B subscribed but paused give p
								// false, and the overlay lists both.
								if (p) {
									if (User.getChannel(chn.id) != null && User.getChannel(chn.id).isAvailable) {
										Intent intent;

										if (getResources().getBoolean(R.bool.isTablet))
											intent = new Intent(RecommendedChannelsActivity.this, ChannelActivity.class);
										else
											intent = new Intent(RecommendedChannelsActivity.this, PhoneChannelActivity.class);
										intent.putExtra("channel_id", chn.id);
										intent.putExtra("channel_ar", chn.ar);
										intent.putExtra("timestamp", 0);
										intent.putExtra("channel_name", chn.name);
										startActivityForResult(intent, 0);
									} else {
										AlertDialog.Builder builder = new AlertDialog.Builder(RecommendedChannelsActivity.this);
										if (User.getChannel(chn.id) != null && User.getChannel(chn.id).access_errors.size() > 0) {
											builder.setTitle(getString(R.string.error))
													.setMessage(User.getChannel(chn.id).access_errors.get(0))
													.setCancelable(false)
													.setPositiveButton("ОК",
															new DialogInterface.OnClickListener() {
																public void onClick(DialogInterface dialog, int id) {
																	dialog.cancel();
																}
															});
											AlertDialog alert = builder.create();
											alert.show();
										} else {
											builder.setTitle(getString(R.string.error))
													.setMessage(getString(R.string.channel_not_accessible))
													.setCancelable(false)
													.setPositiveButton("ОК",
															new DialogInterface.OnClickListener() {
																public void onClick(DialogInterface dialog, int id) {
																	dialog.cancel();
																}
															});
											AlertDialog alert = builder.create();
											alert.show();
										}
									}
								} else
									showDialog(packets, chn.name);
							} catch (JSONException e) {
								// A reply that does not parse is only printed; the user sees
								// nothing.
								e.printStackTrace();
							}
						}
					}, new APICallback() {
						// The failure callback is empty, so a failed lookup leaves the screen
						// unchanged.
						@Override
						public void callback(Object result, Object params) {

						}
					});
				}
			}
		});
	}//onCreate

	@Override
	protected void onResume() {
		super.onResume();
		((Application24htv) getApplication()).setCurrentActivity(RecommendedChannelsActivity.this);
		// Without a current profile the profile is recovered first and loadData runs in its
		// callback; otherwise the list reloads at once, so it is refreshed each time the screen
		// returns to the front.
		if (User.current_profile == null)
			User.recoverProtocol(RecommendedChannelsActivity.this, new APICallback() {
				@Override
				public void callback(Object result, Object params) {
					loadData();
				}
			});
		else
			loadData();
	}//onResume

	/**
	 * Fetches the recommended channels, replaces channels with them, sorts with ChannelComparator
	 * and refreshes the grid.
	 */
	private void loadData() {
		Api24htv api = Api24htv.getInstance(RecommendedChannelsActivity.this);
		api.getUserChannelsRecommended(new APICallback() {
			@Override
			public void callback(Object result, Object params) {
				try {
					JSONArray res = new JSONArray(result.toString());
					// Clearing follows a successful parse of the whole array, so a reply that is
					// not a JSON array leaves the previous list shown; a bad element partway
					// through leaves the list partly filled without a refresh.
					channels.clear();
					for (int i = 0; i < res.length(); i++)
						channels.add(new Channel(res.getJSONObject(i)));
					Collections.sort(channels, new ChannelComparator());
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new APICallback() {
			// The error callback is empty, so a failed request keeps whatever list is already
			// shown.
			@Override
			public void callback(Object result, Object params) {

			}
		});
	}
}
