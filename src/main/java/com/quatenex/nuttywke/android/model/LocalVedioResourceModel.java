/*
 * Puts LocalVedioResourceDao behind one shared object for listing, looking up, adding, editing and
 * removing LocalVedioResource records. instance stores the application context that every method
 * uses to build a new DAO per call, so it must be called before anything else. Lookups by record
 * time and by id reduce the DAO's lists to a boolean or to their first element.
 */
package com.quatenex.nuttywke.android.model;

import android.content.Context;

import com.quatenex.nuttywke.android.db.LocalVedioResourceDao;
import com.quatenex.nuttywke.android.entity.LocalVedioResource;

import java.util.List;

public class LocalVedioResourceModel {
  private static final LocalVedioResourceModel localVedioResourceModel = new LocalVedioResourceModel(); 
  private Context context;

  private LocalVedioResourceModel()
  {
  }

  public static LocalVedioResourceModel instance(Context context)
  {
    // Every call replaces the context on the single shared object, and later DAO calls use
    // whichever context was set last.
    localVedioResourceModel.context = context.getApplicationContext();
    return localVedioResourceModel;
  }

  public List<LocalVedioResource> getAllLocalVedioResource()
  {
    LocalVedioResourceDao localVedioResourceDao = new LocalVedioResourceDao(context);
    return localVedioResourceDao.getAllLocalVedioResources();
  }
  
  public List<LocalVedioResource> getLocalVedioResourceByUserId(String userId) {
	  LocalVedioResourceDao localVedioResourceDao = new LocalVedioResourceDao(context);
	  return localVedioResourceDao.getLocalVedioResourceByUserId(userId);
  }
  
  /**
   * Reports whether any record has this recordTime: a list size of 0 gives false and any other
   * size gives true.
   */
  public boolean existLocalVedioResourceByRecordTime(String recordTime){
	  LocalVedioResourceDao localVedioResourceDao = new LocalVedioResourceDao(context);
	  List<LocalVedioResource> localVedioResources = localVedioResourceDao.getLocalVedioResourcesByRecordTime(recordTime);
	  
	  return localVedioResources.size()==0?false:true;
  }
  
  public void addLocalVedioResource(LocalVedioResource localVedioResource){
	  LocalVedioResourceDao localVedioResourceDao = new LocalVedioResourceDao(context);
	  localVedioResourceDao.addLocalVedioResource(localVedioResource);
  }
  
  public LocalVedioResource getLocalVedioResource(String id){
	  LocalVedioResourceDao localVedioResourceDao = new LocalVedioResourceDao(context);
	  // Takes only the first match. If the DAO returns an empty list for id, get(0) throws
	  // IndexOutOfBoundsException, so callers must pass an id that exists.
	  return localVedioResourceDao.getLocalVedioResource(id).get(0);
  }
  
  public void removeLocalVedioResource(String id){
	  LocalVedioResourceDao localVedioResourceDao = new LocalVedioResourceDao(context);
	  localVedioResourceDao.removeLocalVedioResource(id);
  }
  
  /**
   * Only the id is passed on, and the DAO decides what is changed for that record.
   */
  public void editLocalVedioResource(String id) {
	  LocalVedioResourceDao localVedioResourceDao = new LocalVedioResourceDao(context);
	  localVedioResourceDao.editLocalVedioResource(id);
  }
  
  public void deleteAllLocalVedioResource(){
	  LocalVedioResourceDao localVedioResourceDao = new LocalVedioResourceDao(context);
	  localVedioResourceDao.deleteAllLocalVedioResource();
  }
}
