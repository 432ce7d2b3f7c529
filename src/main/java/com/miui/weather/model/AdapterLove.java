/*
 * Backs a three-section list for composing an SMS to chosen contacts. The first section holds
 * recipient rows and ends with an add row, the second holds message texts that are each toggled by
 * a tap, and the third previews the selected texts joined together. nArrTypeOffset records where
 * each section starts plus the total row count, and getItem maps a position back to its section so
 * getView can work out the row's index inside it. addUser and addSms only append to the lists, so
 * reset must run afterwards to recompute the offsets; the delete dialog calls reset itself after
 * removing a user.
 */
package com.miui.weather.model;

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

import com.miui.weather.ActivityLove;
import com.weather.Whole.R;

import java.util.ArrayList;

public class AdapterLove extends BaseAdapter
{
	/**
	 * Start positions of sections 0, 1 and 2, with the last slot holding the total that getCount
	 * returns. The constructor's {0, 1, 2, 3} shows three sections of one title row each until
	 * reset runs.
	 */
	private int[]					nArrTypeOffset	= new int[4];
	private ArrayList<UserData>		objListUser		= null;
	private ArrayList<String>		objListSms		= null;
	/**
	 * Parallel to objListSms: entry i is true when text i is picked for the message. addSms
	 * appends to both lists so their sizes stay equal.
	 */
	private ArrayList<Boolean>		objListSmsFlag	= null;

	private LayoutInflater			objInflater		= null;
	private Context					context;

	public AdapterLove(Context context)
	{
		this.context = context;
		objInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		objListUser = new ArrayList<UserData>();
		objListSms = new ArrayList<String>();
		objListSmsFlag = new ArrayList<Boolean>();
		nArrTypeOffset = new int[]
		{ 0, 1, 2, 3 };
	}

	public void addUser(UserData obj)
	{
		objListUser.add(obj);
	}

	public void addSms(String sms)
	{
		objListSms.add(sms);
		objListSmsFlag.add(false);
	}

	// get SMS content
	public String getSmsContent()
	{
		// Selected texts are appended in list order with no separator. The result is empty when
		// nothing is selected, and its length is the count shown in the preview title.
		StringBuilder ret = new StringBuilder();
		for (int i = 0; i < objListSmsFlag.size(); i++)
		{
			if (objListSmsFlag.get(i))
			{
				ret.append(objListSms.get(i));
			}
		}
		return ret.toString();
	}

	/**
	 * Puts ';' between phones but not after the last one, so two users give "p1;p2" and no users
	 * give an empty string.
	 */
	public String getSendUser()
	{
		StringBuilder ret = new StringBuilder();
		for (int i = 0; i < objListUser.size(); i++)
		{
			UserData info = objListUser.get(i);
			ret.append(info.phone);
			if (i < objListUser.size() - 1)
			{
				ret.append(";");
			}
		}
		return ret.toString();
	}

	/**
	 * Section 0 holds a title, one row per user and the add row; section 1 holds a title plus one
	 * row per text; section 2 holds a title and the preview row. With 2 users and 3 texts this
	 * yields offsets 0, 4 and 8 and a total of 10.
	 */
	public void reset()
	{
		int num = 0;
		nArrTypeOffset[0] = num;
		num++;
		if (objListUser != null)
		{
			num = objListUser.size() + 1;
		}
		num++;
		nArrTypeOffset[1] = num;
		num++;
		if (objListUser != null)
		{
			num += objListSms.size();
		}
		nArrTypeOffset[2] = num;
		num++;
		num++;
		nArrTypeOffset[3] = num;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		int lng = nArrTypeOffset.length;
		return nArrTypeOffset[lng - 1];
	}

	/**
	 * Returns the section of a position by finding the highest start not above it. With offsets 0,
	 * 4, 8 and 10, position 5 gives 1. Positions at or past the total give null.
	 */
	@Override
	public Integer getItem(int position)
	{
		int lng = nArrTypeOffset.length;
		int nums = nArrTypeOffset[lng - 1];
		if (position > nums - 1)
			return null;

		for (int i = 2; i >= 0; i--)
		{
			int num = nArrTypeOffset[i];
			if (position >= num)
			{
				return i;
			}
		}
		return -1;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View root = null;
		// getItem is unboxed here, so position must be below getCount. offset is the row's index
		// inside its section, where 0 is the title.
		int type = getItem(position);

		if (type < 0)
			return null;
		final int offset = position - nArrTypeOffset[type];

		switch (type)
		{
			case 0:// 添加用户
				switch (offset)
				{
					case 0:
						root = objInflater.inflate(R.layout.listitem_love_title, parent, false);
						TextView t = (TextView) root.findViewById(R.id.listitem_love_title);
						t.setText(R.string.app_love_send_title);
						break;
					default:
						// The row right after the last user is the add row. With 2 users, offsets
						// 1 and 2 are users and offset 3 is the add row.
						if (offset - 1 == objListUser.size())
						{
							root = objInflater.inflate(R.layout.listitem_friend_add, parent, false);
							root.setOnClickListener(new View.OnClickListener()
							{
								public void onClick(View v)
								{
									// Opens the system picker over phone entries. The result goes
									// to the hosting ActivityLove with request code 20, so context
									// must be that activity.
									Intent intent = new Intent(Intent.ACTION_PICK);
									intent.setType("vnd.android.cursor.dir/phone_v2");
									((ActivityLove) context).startActivityForResult(intent, 20);
								}
							});
						}
						else
						{
							root = objInflater.inflate(R.layout.listitem_love_user, parent, false);
							TextView vName = (TextView) root.findViewById(R.id.listitem_love_user_name);
							TextView vPhone = (TextView) root.findViewById(R.id.listitem_love_user_phone);
							UserData info = objListUser.get(offset - 1);
							vName.setText(info.name);
							vPhone.setText(info.phone);
							root.setOnLongClickListener(new View.OnLongClickListener()
							{
								public boolean onLongClick(View v)
								{
									showDeleteUser(offset - 1);
									return true;
								}
							});
						}
						// Users and the add row are styled as one group of users+1 rows, so the
						// add row takes the last-item background, or the single background when
						// there are no users.
						setBgResource2(root, offset - 1, objListUser.size() + 1);
						break;
				}
				break;
			case 1:// 添加短信
				switch (offset)
				{
					case 0:
						root = objInflater.inflate(R.layout.listitem_love_title, parent, false);
						TextView t = (TextView) root.findViewById(R.id.listitem_love_title);
						t.setText(R.string.app_love_sms_title);
						break;
					default:
						root = objInflater.inflate(R.layout.listitem_love_sms, parent, false);
						TextView vSms = (TextView) root.findViewById(R.id.listitem_love_sms_txt);
						final ImageView vFlag = (ImageView) root.findViewById(R.id.listitem_love_sms_flag);
						String info = objListSms.get(offset - 1);
						vSms.setText(info);
						setBgResource(root, offset - 1, objListSms.size());
						if (objListSmsFlag.get(offset - 1))
						{
							vFlag.setImageResource(R.drawable.btn_mark_2);
						}
						else
						{
							vFlag.setImageResource(R.drawable.btn_mark_1);
						}
						root.setOnClickListener(new View.OnClickListener()
						{
							public void onClick(View v)
							{
								boolean f = false;
								// Flips this text's selection and updates its mark at once. It
								// then refreshes the list so the preview row and the character
								// count in section 2's title follow the change.
								if (!objListSmsFlag.get(offset - 1))
								{
									f = true;
								}
								objListSmsFlag.set(offset - 1, f);
								if (f)
								{
									vFlag.setImageResource(R.drawable.btn_mark_2);
								}
								else
								{
									vFlag.setImageResource(R.drawable.btn_mark_1);
								}
								notifyDataSetChanged();
							}
						});
						break;
				}
				break;
			case 2:// 短信预览
				switch (offset)
				{
					case 0:
						// The title's extra text reports the character count of the joined
						// selected texts, passed to the format string as a decimal string.
						int nums = getSmsContent().length();
						root = objInflater.inflate(R.layout.listitem_love_title, parent, false);
						TextView t = (TextView) root.findViewById(R.id.listitem_love_title);
						TextView addons = (TextView) root.findViewById(R.id.listitem_love_addons);
						t.setText(R.string.app_love_view_title);
						addons.setVisibility(View.VISIBLE);
						String txt = context.getResources().getString(R.string.app_love_font_lng, nums + "");
						addons.setText(txt);
						break;
					default:
						root = objInflater.inflate(R.layout.listitem_love_view, parent, false);
						TextView vTxt = (TextView) root.findViewById(R.id.listitem_love_view_txt);
						vTxt.setText(this.getSmsContent());
						root.setBackgroundResource(R.drawable.bg_item_single_normal);
						break;
				}
				break;
		}
		return root;
	}

	// set background resource
	private void setBgResource(View view, int curr, int nums)
	{
		// Picks a background by the row's place in a group of nums rows: single when the row is
		// alone, first for curr 0, last for curr nums-1 and plain in between. For example, nums 3
		// gives first, plain, last.
		if (nums == 1)
		{// single resource
			view.setBackgroundResource(R.drawable.bg_item_single_normal);
		}
		else if (curr == 0)
		{
			view.setBackgroundResource(R.drawable.bg_item_first_normal);
		}
		else if (curr == nums - 1)
		{
			view.setBackgroundResource(R.drawable.bg_item_last_normal);
		}
		else
		{
			view.setBackgroundResource(R.drawable.bg_item_normal);
		}
	}

	/**
	 * Same placement rule as setBgResource, but with the other drawable set; it is used for the
	 * recipient group.
	 */
	private void setBgResource2(View view, int curr, int nums)
	{
		if (nums == 1)
		{// single resource
			view.setBackgroundResource(R.drawable.bg_item_single);
		}
		else if (curr == 0)
		{
			view.setBackgroundResource(R.drawable.bg_item_first);
		}
		else if (curr == nums - 1)
		{
			view.setBackgroundResource(R.drawable.bg_item_last);
		}
		else
		{
			view.setBackgroundResource(R.drawable.bg_item_ger);
		}
	}

	/**
	 * id is the index into objListUser. Confirming removes that user and calls reset so the
	 * offsets shrink before the list redraws, while the negative button only dismisses the dialog.
	 */
	private void showDeleteUser(final int id)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(null);
		dialog.setMessage(R.string.app_weather_friend_delete_title);
		dialog.setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				objListUser.remove(id);
				reset();
			}
		});
		dialog.setNegativeButton(R.string.app_exit, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{

			}
		});
		dialog.show();
	}
}
