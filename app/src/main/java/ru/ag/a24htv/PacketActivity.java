/*
 * Shows one packet or tariff, fetched by id, and lets the user subscribe to it or cancel an
 * existing subscription to it. onCreate binds the views and reads the packet_id extra. onResume
 * restores the user profile if needed and then calls loadData, which fetches the packet into the
 * shared packet field, fills the screen, and labels the button by whether User already holds that
 * subscription. The subscribe handler then either confirms and calls confimedSubscribe, or removes
 * the subscription, refreshes User.subscriptions and closes. The activity result tells the caller
 * whether a tariff or a packet was bought.
 */
package ru.ag.a24htv;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.Data.Packet;
import ru.ag.a24htv.Data.Subscription;
import ru.ag.a24htv.Data.User;
import ru.ag.a24htv.DataAdapters.PacketChannelAdapter;

public class PacketActivity extends AppCompatActivity
{
	/**
	 * These are result codes passed to setResult. The PURCHASED pair is used after a successful
	 * subscription, and the NOT_PURCHASED pair is the default set once the packet loads. Within
	 * each pair, packet.base picks tariff over packet.
	 */
	private static final int TARIFF_PURCHASED = 15;
	private static final int PACKET_PURCHASED = 16;
	private static final int TARIFF_NOT_PURCHASED = 5;
	private static final int PACKET_NOT_PURCHASED = 6;
	@InjectView(R.id.toolbar) Toolbar toolbar;
	@InjectView(R.id.custom_toolbar) RelativeLayout customToolbar;
	@InjectView(R.id.title) TextView mTitleTextView;
	@InjectView(R.id.search) ImageView mSearchWidget;
	@InjectView(R.id.price) TextView price;
	@InjectView(R.id.description) TextView description;
	@InjectView(R.id.subscribe) Button subscribe;
	@InjectView(R.id.channelsList) ExpandableHeightGridView channelsList;
	@InjectView(R.id.amediatekaItem) ImageView amediatekaItem;
	@InjectView(R.id.ctpremItem) ImageView ctpremItem;
	@InjectView(R.id.megogoItem) ImageView megogoItem;
	@InjectView(R.id.scrollView) ScrollView scrollView;
	/**
	 * This is the packet id from the intent. It is -1 when the extra is missing, which makes
	 * loadData finish the activity.
	 */
	private int id;
	/**
	 * This stays null until the success callback in loadData runs. subscribe, confimedSubscribe
	 * and onActivityResult all read it, so they need a loaded packet.
	 */
	Packet packet;
	private AlertDialog buyAlert;
	private PacketChannelAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_packet);
		// This must follow setContentView so the injected fields find their views in the inflated
		// layout.
		ButterKnife.inject(this);

		float density = this.getResources().getDisplayMetrics().density;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(this.getResources().getColor(R.color.MainBack));
		}

		// On API 28 and later the window draws under the system bars. The toolbar therefore grows
		// by the status bar height and pads its content down by the same amount. For example, a 56
		// px toolbar with a 24 px status bar becomes 80 px tall with 24 px top padding, and
		// fragment_container gets 80 px of top padding.
		if (Build.VERSION.SDK_INT >= 28)
		{
			Window window = getWindow();
			window.setNavigationBarColor(this.getResources().getColor(R.color.FullTransparent));
			window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

			// The original height is read before params.height changes, because params is the same
			// LayoutParams object and the fragment_container padding needs the unmodified height.
			// The cast requires the toolbar's parent to be a FrameLayout.
			int toolbarH = toolbar.getLayoutParams().height;
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) toolbar.getLayoutParams();
			params.height = toolbarH + Application24htv.getStatusbarHeight(this);

			toolbar.setLayoutParams(params);

			toolbar.setPadding(0, Application24htv.getStatusbarHeight(this), 0, 0);

			ViewGroup.LayoutParams params1 = findViewById(R.id.navbar_gradient).getLayoutParams();
			params1.height = Application24htv.getNavbarHeight(this);
			findViewById(R.id.navbar_gradient).setLayoutParams(params1);
			findViewById(R.id.navbar_gradient).setVisibility(View.VISIBLE);

			findViewById(R.id.fragment_container).setPadding(0, Application24htv.getStatusbarHeight(this) + toolbarH, 0, 0);

			// Bottom padding equal to the navigation bar height lets the last grid row scroll
			// clear of the navbar_gradient overlay.
			channelsList.setPadding(0, 0, 0, Application24htv.getNavbarHeight(this));
		}

		if (toolbar != null)
		{
			setSupportActionBar(toolbar);
			customToolbar.setVisibility(View.GONE);

			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			toolbar.bringToFront();
		}
		getSupportActionBar().setDisplayUseLogoEnabled(false);

		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// With the earlier GONE, the net effect is that the custom toolbar with mTitleTextView is
		// shown while the action bar's own title and logo stay hidden.
		customToolbar.setVisibility(View.VISIBLE);
		mSearchWidget.setVisibility(View.GONE);

		// Tablets may rotate freely, while other devices are locked to portrait.
		if (getResources().getBoolean(R.bool.isTablet))
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		else
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		mTitleTextView.setTypeface(Garbage.fontSemibold);
		description.setTypeface(Garbage.fontRegular);
		price.setTypeface(Garbage.fontRegular);
		subscribe.setTypeface(Garbage.fontRegular);

		// onCreate only reads the id. The packet itself loads in onResume, so it is fetched again
		// each time the activity returns to the foreground.
		id = getIntent().getIntExtra("packet_id",-1);

		channelsList.setExpanded(true);
		// The packet's channels are shown in a three-column grid.
		channelsList.setNumColumns(3);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Only the Up button is handled, by closing the screen. Other items return false so they
		// keep their default handling.
		boolean result = false;
		switch (item.getItemId())
		{
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			break;
		}
		return result;
	}

	@OnClick(R.id.subscribe)
	public void subscribe()
	{
		// loadData labelled the button with the same test, so a plug_in button leads to the
		// confirm path and a plug_out button leads to the unsubscribe path.
		if (!User.hasSubscription(packet.id))
		{
			// The "ufa" app name uses a fixed confirmation naming User.login and packet.price with
			// fixed button labels. Other app names assemble the text from string resources.
			if (Application24htv.app_name.equals("ufa"))
			{

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				String msg = "С единого лицевого счета "+ User.login + " будет произведено списание денежных средств в размере "+packet.price+" рублей.";

				builder.setMessage(msg).setCancelable(false).setPositiveButton("Ок", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
						confimedSubscribe();
					}
				}).setNegativeButton("Отмена", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// The message is assembled in this order: the request phrase, "of tariff" or "of
				// packet" chosen by packet.base, the name in «» followed by a newline, the payment
				// line with price and currency, and finally the confirm question.
				String msg = getString(R.string.you_requested_subscribption) + " ";
				if (packet.base)
					msg = msg + getString(R.string.of_tariff) + " ";
				else
					msg = msg + getString(R.string.of_packet) + " ";
				msg = msg + "«" + packet.name + "»" + '\n';
				msg = msg + getString(R.string.payment_will_be_prosessed) + " " + packet.price + " " + getString(R.string.money_digits_full) + ".\n";
				msg = msg + getString(R.string.do_you_confirm) + "?";

				// Because setCancelable(false) is set, the dialog closes only through its buttons,
				// and only the positive button goes on to confimedSubscribe.
				builder.setMessage(msg).setCancelable(false).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
						confimedSubscribe();
					}
				}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
		else
		{
			// The user's Subscription for this packet is looked up and removed by its own id. This
			// local id shadows the field id.
			final Api24htv api = Api24htv.getInstance(this);
			final String id = User.findSubscriptionByPacket(packet).id;
			// The first callback shows the response's "detail" text when one is present, and
			// refreshes subscriptions only after OK. Otherwise it refreshes at once. Either way it
			// reloads User.subscriptions and closes the screen.
			api.removeUserSubscriptions(id, new APICallback()
			{
				@Override
				public void callback(Object data, Object error)
				{
					String txt = "";
					Log.e("UNSUBSCRIBE", data.toString());
					try
					{
						JSONObject response = new JSONObject(data.toString());
						// A missing "detail" key throws JSONException, which leaves txt empty and
						// takes the branch without a dialog.
						txt = response.getString("detail");
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					if (txt != "")
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(PacketActivity.this);
						builder.setMessage(txt).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.cancel();
								api.getUserCurrentSubscription(new APICallback()
								{
									@Override
									public void callback(Object data, Object error)
									{
										try
										{
											JSONArray res = new JSONArray(data.toString());
											// The list is cleared before refilling so it mirrors
											// the server array. If parsing throws, finish is
											// skipped and the screen stays open.
											User.subscriptions.clear();
											for (int i = 0; i < res.length(); i++)
												User.subscriptions.add(new Subscription(res.getJSONObject(i)));
											finish();
										}
										catch (JSONException e)
										{
											e.printStackTrace();
										}

									}
								}, new APICallback()
								{
									@Override
									public void callback(Object data, Object error)
									{
									}
								});
							}
						});
						buyAlert = builder.create();
						if (buyAlert != null)
							buyAlert.show();
					}
					else
					{
						api.getUserCurrentSubscription(new APICallback()
						{
							@Override
							public void callback(Object data, Object error)
							{
								try
								{
									JSONArray res = new JSONArray(data.toString());
									User.subscriptions.clear();
									for (int i = 0; i < res.length(); i++)
										User.subscriptions.add(new Subscription(res.getJSONObject(i)));
									finish();
								}
								catch (JSONException e)
								{
									e.printStackTrace();
								}

							}
						}, new APICallback()
						{
							@Override
							public void callback(Object data, Object error)
							{
							}
						});
					}
				}
			}, new APICallback()
			{
				// The second callback reads error.message from data. If it finds none, it falls
				// back to a fixed warning word. After OK it refreshes subscriptions and recreates
				// the screen instead of closing it.
				@Override
				public void callback(Object data, Object error)
				{
					String txt = "";
					try
					{
						JSONObject response = new JSONObject(data.toString());
						txt = response.getJSONObject("error").getString("message");
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(PacketActivity.this);
					if (txt.equals(""))
						txt = "Внимание ";
					builder.setMessage(txt).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.cancel();
							api.getUserCurrentSubscription(new APICallback()
							{
								@Override
								public void callback(Object data, Object error)
								{
									try
									{
										JSONArray res = new JSONArray(data.toString());
										User.subscriptions.clear();
										for (int i = 0; i < res.length(); i++)
											User.subscriptions.add(new Subscription(res.getJSONObject(i)));
										// recreate rebuilds the activity, and its onResume reloads
										// the packet and relabels the button from the refreshed
										// list.
										recreate();
									}
									catch (JSONException e)
									{
										e.printStackTrace();
									}

								}
							}, new APICallback()
							{
								@Override
								public void callback(Object data, Object error)
								{
								}
							});
						}
					});
					buyAlert = builder.create();
					if (buyAlert != null)
						buyAlert.show();
				}
			});
		}
	}

	public void confimedSubscribe()
	{
		// An empty agreement means the subscription is posted directly. Any other value hands off
		// to PacketSubscribeActivity with request code 2. packet.agreement must not be null.
		if (packet.agreement.equals(""))
		{
			Api24htv api = Api24htv.getInstance(this);
			JSONObject body = new JSONObject();
			try
			{
				// The body is one object wrapped in a one-element array, shaped like
				// [{"packet_id": <packet id>, "renew": <renew flag>}].
				body.put("packet_id", packet.id);
				body.put("renew", packet.renew);

				JSONArray arr = new JSONArray();
				arr.put(body);

				api.postUserSubscriptions(arr, new APICallback()
				{
					@Override
					public void callback(Object data, Object error)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(PacketActivity.this);
						// Base packets are named with the lower-cased tariff word, and others with
						// the packet word.
						String msg = getString(R.string.successfully_subscribed) + " " + (packet.base ? getString(R.string.tariff).toLowerCase() : getString(R.string.packet)) + " \"" + packet.name + "\" !";
						builder.setTitle(getString(R.string.congrats) + "!").setMessage(msg).setCancelable(false).setNegativeButton("ОК", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.cancel();
								// The caller learns which kind was bought only after the user
								// presses OK, just before the screen closes.
								if (packet.base)
									PacketActivity.this.setResult(TARIFF_PURCHASED);
								else
									PacketActivity.this.setResult(PACKET_PURCHASED);
								PacketActivity.this.finish();
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					}
				}, new APICallback()
				{
					@Override
					public void callback(Object data, Object error)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(PacketActivity.this);
						// This default is kept when the response has no error.message.
						String error_message = getString(R.string.tariff_cant_be_subscribed);
						try
						{
							JSONObject res = new JSONObject(data.toString());
							error_message = res.getJSONObject("error").getString("message");

						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						builder.setTitle(getString(R.string.error) + "!").setMessage(error_message).setCancelable(false).setNegativeButton("ОК", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.cancel();
								// On failure the screen also closes, leaving the NOT_PURCHASED
								// result that loadData set.
								PacketActivity.this.finish();
							}
						});
						AlertDialog alert = builder.create();
						if (PacketActivity.this != null)
							alert.show();
					}
				});
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			Intent intent = new Intent(PacketActivity.this, PacketSubscribeActivity.class);
			intent.putExtra("packet_id", packet.id);
			intent.putExtra("packet_name", packet.name);
			startActivityForResult(intent, 2);
		}
	}

	/**
	 * Only resultCode is checked, not requestCode. Code 2 is forwarded unchanged to this screen's
	 * caller. Code 5 becomes a purchase code, so for a base packet 5 turns into TARIFF_PURCHASED
	 * (15). Other codes leave the screen open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == 2)
		{
			PacketActivity.this.setResult(resultCode);
			finish();
		}
		if (resultCode == 5)
		{
			if (packet.base)
				PacketActivity.this.setResult(TARIFF_PURCHASED);
			else
				PacketActivity.this.setResult(PACKET_PURCHASED);
			finish();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		((Application24htv) getApplication()).setCurrentActivity(this);
		// With no current profile, recoverProtocol runs first and loadData waits for its callback,
		// so the packet request runs after the user state is restored.
		if (User.current_profile == null)
			User.recoverProtocol(this, new APICallback()
			{
				@Override
				public void callback(Object data, Object error)
				{
					loadData();
				}
			});
		else
			loadData();
	}

	private void loadData()
	{
		// Without a packet id there is nothing to show, so the screen closes.
		if(id == -1)
			finish();
		else
		{
			Api24htv api = Api24htv.getInstance(this);
			// This alias lets the anonymous callback call setResult on the activity.
			final PacketActivity self = this;
			api.getPacket(id, new APICallback()
			{
				@Override
				public void callback(Object data, Object error)
				{
					try
					{
						JSONObject res = new JSONObject(data.toString());
						packet = new Packet(res);
						mTitleTextView.setText(packet.name);
						price.setText(packet.price + " " + getString(R.string.money_per_month));
						description.setText(packet.description);
						// Each of the three item images is shown only when the packet has videos
						// and its matching has check is true. Otherwise it is removed from the
						// layout.
						if (packet.videos.size() > 0 && packet.hasAmediateka())
							amediatekaItem.setVisibility(View.VISIBLE);
						else
							amediatekaItem.setVisibility(View.GONE);
						if (packet.videos.size() > 0 && packet.hasCtPrem())
							ctpremItem.setVisibility(View.VISIBLE);
						else
							ctpremItem.setVisibility(View.GONE);
						if (packet.videos.size() > 0 && packet.hasMegogo())
							megogoItem.setVisibility(View.VISIBLE);
						else
							megogoItem.setVisibility(View.GONE);

						// A fresh adapter is built on each load, because loadData runs again on
						// every resume.
						adapter = new PacketChannelAdapter(PacketActivity.this, R.layout.packet_channel_item, packet.channels);
						channelsList.setAdapter(adapter);
						channelsList.invalidate();
						// The scroll is posted to the window's UI queue so it runs after layout
						// work queued by setAdapter and invalidate, leaving the page at the top.
						final Handler handler = getWindow().getDecorView().getHandler();
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								scrollView.scrollTo(0, 0);
							}
						});

						// The button is visible in both cases. Only its text, plug_in or plug_out,
						// reflects the current subscription.
						if (!User.hasSubscription(packet.id))
						{
							subscribe.setText(getString(R.string.plug_in));
							subscribe.setVisibility(View.VISIBLE);
						}
						else
						{
							subscribe.setText(getString(R.string.plug_out));
							subscribe.setVisibility(View.VISIBLE);
						}
						// This default result lets the caller know which kind was viewed when the
						// user leaves without buying. The purchase paths overwrite it.
						if (packet.base)
							self.setResult(TARIFF_NOT_PURCHASED);
						else
							self.setResult(PACKET_NOT_PURCHASED);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}, new APICallback()
			{
				// The failure callback does nothing, so the screen keeps whatever it showed
				// before.
				@Override
				public void callback(Object data, Object error)
				{
				}
			});
		}
	}
}
