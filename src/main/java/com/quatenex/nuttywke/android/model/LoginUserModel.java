/*
 * Shared access point for stored LoginUser records, built on LoginUserDao with the application
 * context that instance sets, so instance must be called before any other method. Adding a user
 * first looks for an existing match, so the same user is not stored twice.
 */
package com.quatenex.nuttywke.android.model;

import android.content.Context;

import com.quatenex.nuttywke.android.db.LoginUserDao;
import com.quatenex.nuttywke.android.entity.LoginUser;

import java.util.List;

public class LoginUserModel
{
  private static final LoginUserModel loginUserModel = new LoginUserModel();
  private Context context;

  private LoginUserModel()
  {
  }

  public static LoginUserModel instance(Context context)
  {
    loginUserModel.context = context.getApplicationContext();
    return loginUserModel;
  }

  public List<LoginUser> getLoginUsers()
  {
    LoginUserDao loginUserDao = new LoginUserDao(context);
    return loginUserDao.getAllLoginUsers();
  }

  public LoginUser getLoginUserByUsername(String userEntityId, String userName)
  {
    LoginUserDao loginUserDao = new LoginUserDao(context);
    return loginUserDao.getLoginUser(userEntityId, userName);
  }

  public void addLoginUser(LoginUser loginUser)
  {
    LoginUserDao loginUserDao = new LoginUserDao(context);
    // Looks up by the new user's id and userName. Only when the lookup returns null is the record
    // inserted, so adding the same user again does nothing.
    LoginUser existLoginUser = loginUserDao.getLoginUser(loginUser.getId(), loginUser.getUserName());
    if (existLoginUser == null)
    {
      loginUserDao.addLoginUser(loginUser);
    }
  }

  public void deleteAllLoginUser()
  {
    LoginUserDao loginUserDao = new LoginUserDao(context);
    loginUserDao.deleteAllLoginUser();
  }
}
