/*
 * Draws each appraisal row and wires its action buttons. getView fills the row's views from the
 * keys and ItemIDs pairs, then reads the row's status fields to decide which buttons show: delete
 * and pay while charge_status is 0, and public, certificate, resale and shelves buttons once
 * expert_status is above 0. Each button either opens another screen with the row's id or sends a
 * request. When a request succeeds, the handler edits or removes the row in the shared list and
 * calls notifyDataSetChanged, so getView redraws it from the new values.
 */
package com.ralmedor.wenwan.me;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;

import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.audit.Pay;
import com.ralmedor.wenwan.index.Detail;
import com.ralmedor.wenwan.tool.CommomDialog;
import com.ralmedor.wenwan.tool.Image;
import com.ralmedor.wenwan.tool.OkHttpClientManager;
import com.ralmedor.wenwan.web.Web;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MeAuditSimpleAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Map<String, Object>> list;
	private int layoutID;
	private String[] keys;
	/**
	 * View ids matching keys by index; both arrays must be the same length.
	 */
	private int[] ItemIDs;
	private Context mcontext;

	public MeAuditSimpleAdapter(Context context, List<Map<String, Object>> data, int resource, String[] from,
			int[] to) {
		mInflater = LayoutInflater.from(context);
		list = data;
		layoutID = resource;
		keys = from;
		ItemIDs = to;
		mcontext = context;
	}

	@Override
	public int getCount() {
		// The count follows the list passed in, so rows added or removed elsewhere show up after a
		// notifyDataSetChanged.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return 0;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup group) {
		// A fresh view is inflated on every call, so no button visibility or listener carries over
		// from another row.
		View view = mInflater.inflate(layoutID, null);
		for (int i = 0; i < keys.length; i++) {
			// An Integer value under an image key is a drawable resource id; anything else is cast
			// to String and loaded as an image address. Text views take the value cast to String.
			if (view.findViewById(ItemIDs[i]) instanceof ImageView) {
				ImageView imageView = view.findViewById(ItemIDs[i]);
				if (list.get(position).get(keys[i]) instanceof Integer) {
					imageView.setImageResource((Integer) list.get(position).get(keys[i]));
				} else {
					new Image().showImageByThread(imageView, (String) list.get(position).get(keys[i]));
				}
			} else {
				if (view.findViewById(ItemIDs[i]) instanceof TextView) {
					((TextView) view.findViewById(ItemIDs[i])).setText((String) list.get(position).get(keys[i]));
				}
			}
			 // These reads sit inside the key loop, so everything from here to the loop's end runs
			 // once per key, five times for the keys MeAudit passes; each pass sets the same
			 // visibility and replaces the same listeners. The int casts need Integer values, as
			 // MeAudit stores them.
			 int type_key = (int) list.get(position).get("type_key");
			 final int expert_status = (int) list.get(position).get("expert_status");
			 final int charge_status = (int) list.get(position).get("charge_status");
			 final int is_public = (int) list.get(position).get("is_public");
			 final int sid = (int) list.get(position).get("sid");
			 final int is_shelves = (int) list.get(position).get("is_shelves");
			 final String id = (String) list.get(position).get("id");
			 final String sn = (String) list.get(position).get("sn");

			// Only rows with charge_status 0 get the delete and pay buttons.
			if (charge_status == 0) {
				view.findViewById(R.id.audit_delete).setVisibility(View.VISIBLE);
				view.findViewById(R.id.audit_delete).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String text = "确认删除？" + sn;
						new CommomDialog(mcontext, R.style.dialog, text,
								new CommomDialog.OnCloseListener() {
									@Override
									public void onClick(final Dialog dialog, boolean confirm) {
										if (confirm) {
											// The dialog closes as soon as the request is sent;
											// the row is removed only when the server replies with
											// a code other than -1.
											OkHttpClientManager.getAsyn("/wenwan/audit/delete?id=" + id, new OkHttpClientManager.StringCallback() {

												@Override
												public void onFailure(Request request, IOException e) {
													Toast.makeText(mcontext, "网络未连接！", Toast.LENGTH_LONG).show();
												}

												@Override
												public void onResponse(String response) {
													try {
														JSONObject json = new JSONObject(response);
														int code = json.getInt("code");
														if(code == -1) {
														}else{
															// position is the index captured when this row was
															// drawn; removing it shifts later rows up, and
															// because the list is shared, the row also leaves
															// the activity's data.
															list.remove(position);
															notifyDataSetChanged();
															Toast.makeText(mcontext, "删除成功", Toast.LENGTH_LONG).show();
														}
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}
											});
											dialog.dismiss();
										}
									}
								}).setTitle("提示").show();
					}
				});
				view.findViewById(R.id.audit_pay).setVisibility(View.VISIBLE);
				view.findViewById(R.id.audit_pay).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						 Intent intent = new Intent(mcontext, Pay.class);
						 intent.putExtra("id",id);
						 // Pay receives the record id and type "1".
						 intent.putExtra("type", "1");
						mcontext.startActivity(intent);
					}
				});
			}

			// Every row opens its detail screen with the record id, whatever its status.
			view.findViewById(R.id.audit_goods).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					 Intent intent = new Intent(mcontext, Detail.class);
					 intent.putExtra("id",id);
					mcontext.startActivity(intent);
				}
			});

			if (expert_status > 0) {
				((TextView) view.findViewById(R.id.tv_public)).setVisibility(is_public == 1 ? View.GONE : View.VISIBLE);
				Button btnPublic = view.findViewById(R.id.audit_public);
				btnPublic.setVisibility(View.VISIBLE);
				btnPublic.setText(is_public == 1 ? "隐藏" : "公开");
				btnPublic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						final String tip = "从首页" + (is_public == 1 ? "隐藏" : "公开");
						new CommomDialog(mcontext, R.style.dialog, "确定" + tip + "?",
								new CommomDialog.OnCloseListener() {
									@Override
									public void onClick(final Dialog dialog, boolean confirm) {
										if (confirm) {
											OkHttpClientManager.getAsyn("/wenwan/audit/is_public?id=" + id, new OkHttpClientManager.StringCallback() {

												@Override
												public void onFailure(Request request, IOException e) {
													Toast.makeText(mcontext, "网络未连接！", Toast.LENGTH_LONG).show();
												}

												@Override
												public void onResponse(String response) {
													try {
														JSONObject json = new JSONObject(response);
														int code = json.getInt("code");
														if(code == -1) {
														}else{
															// Flipping the stored flag and redrawing relabels
															// the button; for example, 1 becomes 0, and the next
															// draw offers publish and shows the hint.
															list.get(position).put("is_public", is_public == 1 ? 0 : 1);
															notifyDataSetChanged();
															Toast.makeText(mcontext, "已" + tip, Toast.LENGTH_LONG).show();
														}
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}
											});
											dialog.dismiss();
										}
									}
								}).setTitle("提示").show();
					}
				});

				view.findViewById(R.id.audit_cert).setVisibility(View.VISIBLE);
				view.findViewById(R.id.audit_cert).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						 Intent intent = new Intent(mcontext, Web.class);
						 // The certificate page is looked up by the record id.
						 intent.putExtra("href", "http://www.site.example/wenwan/cert_new/detail?queryNum=" + id);
						 intent.putExtra("title", "证书");
						mcontext.startActivity(intent);
					}
				});

				// Resale is offered only at expert_status 2.
				if (expert_status == 2) {
					view.findViewById(R.id.audit_sale).setVisibility(View.VISIBLE);
					view.findViewById(R.id.audit_sale).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(mcontext, Web.class);
							intent.putExtra("href", "http://www.site.example/wenwan/shop/sale?id=" + id);
							intent.putExtra("title", "转卖");
							mcontext.startActivity(intent);
						}
					});
				}

				if (sid > 0) {
					final Button btnShelves = view.findViewById(R.id.audit_shelves);
					btnShelves.setVisibility(View.VISIBLE);
					// The label comes from the current shelf flag: is_shelves 0 gives the first
					// label, and any other value gives the second.
					final String tag = is_shelves == 0 ? "下架" : "上架";
					btnShelves.setText(tag);
					btnShelves.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Unlike delete and publish, this request is sent straight away with
							// no confirm dialog.
							OkHttpClientManager.getAsyn("/wenwan/shop/shelves?id=" + id, new OkHttpClientManager.StringCallback() {

								@Override
								public void onFailure(Request request, IOException e) {
									Toast.makeText(mcontext, "网络未连接！", Toast.LENGTH_LONG).show();
								}

								@Override
								public void onResponse(String response) {
									try {
										JSONObject json = new JSONObject(response);
										int code = json.getInt("code");
										if(code == -1) {

											// On code -1 the server's msg is shown and the flag
											// stays as it was; otherwise the flag flips and the
											// redraw swaps the label.
											Toast.makeText(mcontext, json.getString("msg"), Toast.LENGTH_LONG).show();
										}else{
											Toast.makeText(mcontext, tag + "成功", Toast.LENGTH_LONG).show();
											list.get(position).put("is_shelves", is_shelves == 0 ? 1 : 0);
											notifyDataSetChanged();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
						}
					});

				}
			}
		}

		return view;
	}
}
