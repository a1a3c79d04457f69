/*
 * Shows the ten departments as a grid of tiles and opens DisplaySlam for the tile tapped. onCreate
 * finds the grid and sets this activity as its click listener, fills the item list, then binds it
 * through DeptGridViewAdapter with the dept_row_grid layout. onItemClick maps the tapped position
 * to a department code passed under 'btn_click', so the order in fillData and the switch cases
 * must stay in step.
 */
package com.briravio.sggsnotice.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.briravio.sggsnotice.R;

import java.util.ArrayList;

public class DeptHomeMenu extends Activity implements AdapterView.OnItemClickListener {

	GridView gridview;
	DeptGridViewAdapter gridviewAdapter;
	/**
	 * The order of tiles in this list is the position order that onItemClick uses.
	 */
	ArrayList<DeptItem> data = new ArrayList<DeptItem>();
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dept_grid_menu);
		// initView must run before setDataAdapter, which uses the grid it finds.
		initView();
		fillData();
		setDataAdapter();
	}

	private void initView() {
		gridview = (GridView) findViewById(R.id.gridView);
		gridview.setOnItemClickListener(this);
	}

	private void fillData() {
		// Every tile uses the same notice drawable, and only the label differs. Chemical is
		// position 0 and Textile is position 9.
		data.add(new DeptItem("Chemical", getResources().getDrawable(R.drawable.notice)));
		data.add(new DeptItem("Civil", getResources().getDrawable(R.drawable.notice)));
		data.add(new DeptItem("Computer", getResources().getDrawable(R.drawable.notice)));
		data.add(new DeptItem("Electrical", getResources().getDrawable(R.drawable.notice)));
		data.add(new DeptItem("Electronics", getResources().getDrawable(R.drawable.notice)));
		data.add(new DeptItem("IT", getResources().getDrawable(R.drawable.notice)));
		data.add(new DeptItem("Instru", getResources().getDrawable(R.drawable.notice)));
		data.add(new DeptItem("Mechanical", getResources().getDrawable(R.drawable.notice)));
		data.add(new DeptItem("Production", getResources().getDrawable(R.drawable.notice)));
		data.add(new DeptItem("Textile", getResources().getDrawable(R.drawable.notice)));

	}

	private void setDataAdapter() {
		gridviewAdapter = new DeptGridViewAdapter(getApplicationContext(),
				R.layout.dept_row_grid, data);
		gridview.setAdapter(gridviewAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {
		String message = "Loading...";
		// The toast shows on every tap, before the position is checked.
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

		// Position to code: 0 'chem', 1 'civil', 2 'cse', 3 'elec', 4 'entc', 5 'it', 6 'instru',
		// 7 'mech', 8 'prod', 9 'text', the same codes DepartmenButton sends. A new tile needs a
		// case at its matching index.
		switch (position) {
		case 0:
			Intent ichem = new Intent(getApplicationContext(),
					DisplaySlam.class);
			ichem.putExtra("btn_click", "chem");
			startActivity(ichem);
			break;
		case 1:
			Intent icivil = new Intent(getApplicationContext(),
					DisplaySlam.class);
			icivil.putExtra("btn_click", "civil");
			startActivity(icivil);
			break;
		case 2:
			Intent icse = new Intent(getApplicationContext(),
					DisplaySlam.class);
			icse.putExtra("btn_click", "cse");
			startActivity(icse);
			break;
		case 3:
			Intent ielec = new Intent(getApplicationContext(),
					DisplaySlam.class);
			ielec.putExtra("btn_click", "elec");
			startActivity(ielec);
			break;

		case 4:
			Intent ientc = new Intent(getApplicationContext(),
					DisplaySlam.class);
			ientc.putExtra("btn_click", "entc");
			startActivity(ientc);
			break;
		case 5:
			Intent iit = new Intent(getApplicationContext(),
					DisplaySlam.class);
			iit.putExtra("btn_click", "it");
			startActivity(iit);
			break;
		case 6:
			Intent iinstru = new Intent(getApplicationContext(),
					DisplaySlam.class);
			iinstru.putExtra("btn_click", "instru");
			startActivity(iinstru);
			break;
		case 7:
			Intent imech = new Intent(getApplicationContext(),
					DisplaySlam.class);
			imech.putExtra("btn_click", "mech");
			startActivity(imech);
			break;
		case 8:
			Intent iprod = new Intent(getApplicationContext(),
					DisplaySlam.class);
			iprod.putExtra("btn_click", "prod");
			startActivity(iprod);
			break;
			
		case 9:
			Intent itext = new Intent(getApplicationContext(),
					DisplaySlam.class);
			itext.putExtra("btn_click", "text");
			startActivity(itext);
			break;
		// Positions outside 0 to 9 start nothing.
		default:
			break;

		}
	}

}
