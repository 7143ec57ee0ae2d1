/*
 * Adapts a DBUser to the User interface by delegating each call to the wrapped record. The login
 * serves as the name, and the description is built as "name: description", so a record named Admin
 * described as all rights yields "Admin: all rights".
 */
package com.ralrolin.cecilia.core.cecilia.user;

import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.lib.util.CryptUtility;

public class UserFromDBUser implements User {

   DBUser _dbUser;

   public UserFromDBUser(DBUser  dbUser) {
      _dbUser = dbUser;
   }

   public DBUser getDBUser() {
      return _dbUser;
   }

   @Override
   public String getName() {
      return _dbUser.getLogin();
   }

   @Override
   public String getDescription() {
      StringBuffer  result = new StringBuffer();
      result.append(_dbUser.getName()).append(": ");
      result.append(_dbUser.getDescription());
      return result.toString();
   }
   @Override
   public boolean checkPassword(String passwd) {
      // The typed password is encrypted with CryptUtility before the comparison, so the stored
      // password must already be in that encrypted form.
      String  cryptPasswd = CryptUtility.cryptData(passwd);
      return _dbUser.getPassword().equals(cryptPasswd);
   }

   @Override
   public boolean isAdmin() {
      return _dbUser.isAdmin();
   }

}
