/*
 * Shared access point for FileResource records. Each method builds a fresh FileResourceDao on the
 * application context stored by instance and forwards the call, so instance has to run first. The
 * url lookup is reduced to a boolean here, where the bitmap model returns the list.
 */
package com.quatenex.nuttywke.android.model;

import android.content.Context;

import com.quatenex.nuttywke.android.db.FileResourceDao;
import com.quatenex.nuttywke.android.entity.FileResource;

import java.util.List;

public class FileResourceModel {
   private static final FileResourceModel fileResourceModel = new FileResourceModel(); 
   private Context context;
   private FileResourceModel(){
	   
   }
   
   public static FileResourceModel instance(Context context)
   {
	   // Each call overwrites the context held by the one shared object.
	   fileResourceModel.context = context.getApplicationContext();
     return fileResourceModel;
   }
   
   public List<FileResource> getAllFileResource()
   {
	 FileResourceDao fileResourceDao = new FileResourceDao(context);
     return fileResourceDao.getAllFileResources();
   }
   
   public void addFileResource(FileResource fileResource){
	  FileResourceDao fileResourceDao = new FileResourceDao(context);
	  fileResourceDao.addFileResource(fileResource);
   }
   
   public void removeFileResource(String id){
	  FileResourceDao fileResourceDao = new FileResourceDao(context);
	  fileResourceDao.removeFileResource(id);
   }
   
   public void deleteAllFileResource(){
	  FileResourceDao fileResourceDao = new FileResourceDao(context);
	  fileResourceDao.deleteAllFileResource();
   }
   
   public boolean existFileResourceByUrl(String url){
	  FileResourceDao fileResourceDao = new FileResourceDao(context);
	  List<FileResource> fileResources = fileResourceDao.getFileResourcesByUrl(url);
	  
	  // True when the DAO returns at least one record for url: a list of size 2 gives true and
	  // size 0 gives false. This requires the DAO to return a non-null list.
	  return fileResources.size()==0?false:true;
   }
}
