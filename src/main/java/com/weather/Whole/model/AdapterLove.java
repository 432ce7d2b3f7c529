/*
 * Backs a sectioned list for composing a message: a recipients section with a title row, one row
 * per contact and an add row; a message section with a title and one tickable row per candidate
 * text; and a preview section with a title showing the character count and one row holding the
 * ticked texts joined together. nArrTypeOffset holds each section's first position plus the total
 * count, and reset() has to run after addUser or addSms because getCount, getItem and getView all
 * read it. Ticking a text or confirming a delete changes the lists and refreshes the list, while
 * getSmsContent and getSendUser read the same lists to build the message body and the recipient
 * string.
 */
package com.weather.Whole.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weather.Whole.ActivityLove;
import com.weather.Whole.R;

import java.util.ArrayList;

public class AdapterLove extends BaseAdapter {
	private Context context = null;

	/**
	 * Entries 0 to 2 are the first positions of the recipient, message and preview sections, and
	 * entry 3 is the total row count; the constructor's 0,1,2,3 yields three title-only rows until
	 * reset() runs.
	 */
	private int[] nArrTypeOffset = new int[4];// 类型展示内容的总位移
	private LayoutInflater objInflater = null;
	private ArrayList<UserData> objListUser = null;
	private ArrayList<String> objListSms = null;
	/**
	 * Parallel to objListSms: index i records whether text i is ticked, and addSms grows both
	 * lists together so they keep the same length.
	 */
	private ArrayList<Boolean> objListSmsFlag = null;

	public AdapterLove(Context context) {
		this.context = context;

		objInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		objListUser = new ArrayList<UserData>();
		objListSms = new ArrayList<String>();
		objListSmsFlag = new ArrayList<Boolean>();

		nArrTypeOffset = new int[4];
		nArrTypeOffset[0] = 0;
		nArrTypeOffset[1] = 1;
		nArrTypeOffset[2] = 2;
		nArrTypeOffset[3] = 3;
	}

	/**
	 * Does not recompute positions; call reset() afterwards or the new recipient is not counted.
	 */
	public void addUser(UserData data) {
		objListUser.add(data);
	}

	public void addSms(String data) {
		objListSms.add(data);
		objListSmsFlag.add(false);
	}

	/**
	 * Concatenates the ticked texts in list order with no separator; with nothing ticked the
	 * result is an empty string.
	 */
	public String getSmsContent() {
		StringBuilder ret = new StringBuilder();

		for (int i = 0; i < objListSmsFlag.size(); i++) {
			if (objListSmsFlag.get(i)) {
				ret.append(objListSms.get(i));
			}
		}

		return ret.toString();
	}

	/**
	 * Joins each recipient's phone with ';' and adds none after the last, so two users give
	 * "111;222" and no users give an empty string.
	 */
	public String getSendUser() {
		StringBuilder ret = new StringBuilder();
		UserData info = null;

		for (int i = 0; i < objListUser.size(); i++) {
			info = objListUser.get(i);
			ret.append(info.phone);
			if (i < objListUser.size() - 1) {
				ret.append(";");
			}
		}

		return ret.toString();
	}

	/**
	 * Rebuilds the section starts. With 2 users and 3 texts, section 0 takes title, 2 users and
	 * the add row (4 rows), so the entries become 0, 4, 8 and a total of 10: message title plus 3
	 * texts from 4, preview title and body from 8.
	 */
	public void reset() {
		int num = 0;

		nArrTypeOffset[0] = num++;
		num += objListUser == null ? 1 : objListUser.size() + 1;
		nArrTypeOffset[1] = num++;
		num += objListUser == null ? 0 : objListSms.size();
		nArrTypeOffset[2] = num++;
		num++;
		nArrTypeOffset[3] = num++;

		// Makes the list re-query getCount and getView against the new layout.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int lng = nArrTypeOffset.length;

		return nArrTypeOffset[lng - 1];
	}

	/**
	 * Returns the section index, not a data item: it scans section starts from the last one down
	 * and returns the first that is not above position, so with starts 0,4,8 position 5 gives 1;
	 * positions at or past the total give null.
	 */
	@Override
	public Integer getItem(int position) {
		int lng = nArrTypeOffset.length;
		int nums = nArrTypeOffset[lng - 1];

		if (position <= nums - 1) {
			for (int i = lng - 2; i >= 0; i--) {
				int num = nArrTypeOffset[i];

				if (position >= num) {
					return i;
				}
			}

			return -1;
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View root = null;

		int type = getItem(position);

		if (type < 0) {
			root = null;
		} else {
			// Position inside the section; offset 0 is the section's title row in each of the
			// three sections.
			final int offset = position - nArrTypeOffset[type];

			switch (type) {
			case 0:// 短信收件人
				switch (offset) {
				case 0:
					root = objInflater.inflate(R.layout.listitem_love_title,
							parent, false);
					TextView t = (TextView) root
							.findViewById(R.id.listitem_love_title);
					t.setText(R.string.app_love_send_title);
					break;
				default:
					// The row right after the last recipient (offset n+1 for n users) is the add
					// row; it opens the phone contact picker with request code 20, which needs
					// context to be an ActivityLove for the cast to work.
					if (offset - 1 == objListUser.size()) {
						root = objInflater.inflate(R.layout.listitem_friend_add,
								parent, false);
						root.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(Intent.ACTION_PICK);
								intent.setType("vnd.android.cursor.dir/phone_v2");
								((ActivityLove) context)
										.startActivityForResult(intent, 20);
							}
						});
					} else {
						root = objInflater.inflate(R.layout.listitem_love_user,
								parent, false);
						TextView vName = (TextView) root
								.findViewById(R.id.listitem_love_user_name);
						TextView vPhone = (TextView) root
								.findViewById(R.id.listitem_love_user_phone);

						// offset-1 turns the row into a list index because the title occupies
						// offset 0.
						UserData info = objListUser.get(offset - 1);
						vName.setText(info.name);
						vPhone.setText(info.phone);

						root.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								// The list index captured at build time is the entry the
								// confirmation dialog removes.
								showDeleteUser(offset - 1);

								return true;
							}
						});
					}
					// Counts the add row as the last element: with no recipients nums is 1 and the
					// add row gets the single-item background, otherwise it gets the last-item
					// one.
					setBgResource2(root, offset - 1, objListUser.size() + 1);
					break;
				}
				break;
			case 1:// 短信内容
				switch (offset) {
				case 0:
					root = objInflater.inflate(R.layout.listitem_love_title,
							parent, false);

					TextView t = (TextView) root
							.findViewById(R.id.listitem_love_title);
					t.setText(R.string.app_love_sms_title);
					break;
				default:
					root = objInflater.inflate(R.layout.listitem_love_sms,
							parent, false);
					final TextView vSms = (TextView) root
							.findViewById(R.id.listitem_love_sms_txt);
					final ImageView vFlag = (ImageView) root
							.findViewById(R.id.listitem_love_sms_flag);

					String info = objListSms.get(offset - 1);
					vSms.setText(info);
					setBgResource(root, offset - 1, objListSms.size());

					if (objListSmsFlag.get(offset - 1)) {
						vFlag.setImageResource(R.drawable.btn_mark_2);
					} else {
						vFlag.setImageResource(R.drawable.btn_mark_1);
					}

					// Toggles the tick and updates this row's icon at once, then refreshes the
					// list so the preview body and its character count reflect the new selection.
					root.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							boolean f = !objListSmsFlag.get(offset - 1);

							objListSmsFlag.set(offset - 1, f);

							if (f) {
								vFlag.setImageResource(R.drawable.btn_mark_2);
							} else {
								vFlag.setImageResource(R.drawable.btn_mark_1);
							}
							notifyDataSetChanged();
						}
					});
					break;
				}
				break;
			case 2:// 短信预览
				switch (offset) {
				case 0:
					// Character count of the assembled message, formatted into the title's extra
					// text.
					int nums = getSmsContent().length();

					root = objInflater.inflate(R.layout.listitem_love_title,
							parent, false);

					TextView t = (TextView) root
							.findViewById(R.id.listitem_love_title);
					TextView addons = (TextView) root
							.findViewById(R.id.listitem_love_addons);
					t.setText(R.string.app_love_view_title);

					addons.setVisibility(View.VISIBLE);
					String txt = context.getResources().getString(
							R.string.app_love_font_lng,
							nums + "");
					addons.setText(txt);
					break;
				default:
					root = objInflater.inflate(R.layout.listitem_love_view,
							parent, false);
					TextView vTxt = (TextView) root
							.findViewById(R.id.listitem_love_view_txt);

					vTxt.setText(getSmsContent());
					// The preview body is the section's only content row, so it uses the
					// single-item background.
					root.setBackgroundResource(R.drawable.bg_item_single_normal);
					break;
				}
				break;
			}
		}

		return root;
	}

	/**
	 * 寻找背景
	 */
	private void setBgResource(View view, int curr, int nums) {
		// Chooses a background by index among nums rows: single when nums is 1, else first, last
		// or middle; for 3 texts, indices 0, 1, 2 give first, middle and last.
		if (nums == 1) {
			view.setBackgroundResource(R.drawable.bg_item_single_normal);
		} else if (curr == 0) {
			view.setBackgroundResource(R.drawable.bg_item_first_normal);
		} else if (curr == nums - 1) {
			view.setBackgroundResource(R.drawable.bg_item_last_normal);
		} else {
			view.setBackgroundResource(R.drawable.bg_item_normal);
		}
	}

	/**
	 * 寻找背景(收件人列表)
	 */
	private void setBgResource2(View view, int curr, int nums) {
		// Same rule as setBgResource with the recipient-list drawables, where the add row is
		// counted in nums.
		if (nums == 1) {
			view.setBackgroundResource(R.drawable.bg_item_single);
		} else if (curr == 0) {
			view.setBackgroundResource(R.drawable.bg_item_first);
		} else if (curr == nums - 1) {
			view.setBackgroundResource(R.drawable.bg_item_last);
		} else {
			view.setBackgroundResource(R.drawable.bg_item_ger);
		}
	}

	/**
	 * 删除好友确认
	 */
	private void showDeleteUser(final int id) {
		// Asks for confirmation before removing recipient id; the negative button only dismisses
		// the dialog.
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(null);
		dialog.setMessage(R.string.app_weather_friend_delete_title);
		dialog.setPositiveButton(R.string.app_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						objListUser.remove(id);
						// Recomputes the section starts after removal so the add row and later
						// sections move up by one position.
						reset();
					}
				});
		dialog.setNegativeButton(R.string.app_exit,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
					}
				});
		dialog.show();
	}
}
