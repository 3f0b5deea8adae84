/*
 * One shared object for reading, adding and removing BitmapResource records. Each call builds a
 * new BitmapResourceDao from the context that instance last stored, so instance must be called
 * before any data method.
 */
package com.quatenex.nuttywke.android.model;

import android.content.Context;

import com.quatenex.nuttywke.android.db.BitmapResourceDao;
import com.quatenex.nuttywke.android.entity.BitmapResource;

import java.util.List;

public class BitmapResourceModel
{
  /**
   * Created once, eagerly. instance() only rewrites its context on every call and never makes a
   * new object.
   */
  private static final BitmapResourceModel bitmapResourceModel = new BitmapResourceModel(); 
  private Context context;

  private BitmapResourceModel()
  {
  }

  public static BitmapResourceModel instance(Context context)
  {
    // Storing the application context rather than the caller's lets this long-lived object avoid
    // holding on to an activity.
    bitmapResourceModel.context = context.getApplicationContext();
    return bitmapResourceModel;
  }

  public List<BitmapResource> getAllBitmapResource()
  {
    BitmapResourceDao bitmapResourceDao = new BitmapResourceDao(context);
    return bitmapResourceDao.getAllBitmapResources();
  }
  
  /**
   * Returns the DAO's list of matches for url, not a yes/no answer, even though the name suggests
   * a check.
   */
  public List<BitmapResource> existBitmapResourceByUrl(String url){
	  BitmapResourceDao bitmapResourceDao = new BitmapResourceDao(context);
	  return bitmapResourceDao.getBitmapResourcesByUrl(url);
  }
  
  public void addBitmapResource(BitmapResource bitmapResource){
	  BitmapResourceDao bitmapResourceDao = new BitmapResourceDao(context);
	  bitmapResourceDao.addBitmapResource(bitmapResource);
  }
  
  public void removeBitmapResource(String id){
	  BitmapResourceDao bitmapResourceDao = new BitmapResourceDao(context);
	  bitmapResourceDao.removeBitmapResource(id);
  }
  
  public void deleteAllBitmapResource(){
	  BitmapResourceDao bitmapResourceDao = new BitmapResourceDao(context);
	  bitmapResourceDao.deleteAllBitmapResource();
  }
}
