/*
 * Static helpers that store, delete and query Ride rows through the greenDAO session obtained from
 * DBManager. Write methods catch exceptions and return false, while the query methods let errors
 * reach the caller; getRide only converts JSON and does not touch the database.
 */
package com.velviria.motor.db;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velviria.motor.http.HttpUrl;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.json.JSONArray;
import org.json.JSONObject;

public class RideDBUtil {

	public static boolean insert(Context context, Ride ride){

		boolean result = true;
		try{


			// insertOrReplace replaces a row that conflicts with this ride and otherwise adds one;
			// the result is true unless it threw.
			DBManager.getInstance(context).getDaoSessionWritable().getRideDao().insertOrReplace(ride);

		}catch(Exception e){
			result = false;
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 添加列表
	 */
 	public static boolean insertList(Context context, List<Ride> rideList){

		// A null or empty list gives false; otherwise the whole list is written in one transaction
		// through insertInTx.
		boolean result = false;
		try{
			if(rideList!=null){
				if(rideList.isEmpty()){
					return false;
				}
				DBManager.getInstance(context).getDaoSessionWritable().getRideDao().insertInTx(rideList);
 				result = true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 添加或者替换 JSONArray
	 */
 	public static boolean insertJSONArray(Context context, JSONArray data){
		// The result is true only when the array has at least HttpUrl.COUNT elements, even though
		// shorter arrays are stored as well.
		boolean result = false;
		try{


			if(data!=null){

				if(data.length()==0){
					return false;
				}
				RideDao rideDao =DBManager.getInstance(context).getDaoSessionWritable().getRideDao();

				Gson gson = new GsonBuilder().create();
				Ride ride = null;
				for(int i=0,size=data.length();i<size;i++){
					// Each element must be the text of a JSON object: it is parsed into a
					// JSONObject and back to text before Gson reads it. A non-object element
					// throws, ends the loop, keeps the rows already written and returns false.
					ride = gson.fromJson(new JSONObject(data.getString(i)).toString(), Ride.class);
					rideDao.insertOrReplace(ride);
				}

				if(data.length()>=HttpUrl.COUNT){
					result = true;
				}else{
					result = false;
				}


			}
		}catch(Exception e){
			e.printStackTrace();
		}

		return result;
	}

	public static boolean deleteAllRides(Context context ){

		boolean result = true;
		try {
			DBManager.getInstance(context).getDaoSessionWritable().getRideDao().deleteAll();
		} catch (Exception e) {
			result = false;
			e.printStackTrace();

		}

		return result;

	}

	public static boolean deleteRide(Context context, Ride ride){

		boolean result = true;
		try {
			// Ride has no key, so the row is found by its UNIQUE ID column and deleted there.
			DBManager.getInstance(context).getDaoSessionWritable().getRideDao().queryBuilder()
					.where(RideDao.Properties.Id.eq(ride.getId())).buildDelete().executeDeleteWithoutDetachingEntities();
		} catch (Exception e) {
			result = false;
			e.printStackTrace();

		}

		return result;

	}




	public static List<Ride> queryList(Context context){
		// Uses the writable session and returns every row with no ordering.
		QueryBuilder<Ride> qb =DBManager.getInstance(context).getDaoSessionWritable().getRideDao().queryBuilder();
		List<Ride> list = qb.list();
		return list;
	}

	public static List<Ride> queryListById(Context context,int user_id){
		QueryBuilder<Ride> qb =DBManager.getInstance(context).getDaoSessionWritable().getRideDao().queryBuilder();
		// Despite the ById name, this filters on the USER_ID column.
		qb.where(RideDao.Properties.User_id.eq(user_id));
		List<Ride> list = qb.list();
		return list;
	}

	public static Ride getRide(JSONObject jsonObject){

		// Builds a Ride from the JSON object's text alone.
		Gson gson = new GsonBuilder().create();
		Ride ride = gson.fromJson(jsonObject.toString(), Ride.class);
		return ride;
	}


}
