/*
 * Login account contract: name, description, admin flag and password check.
 */
package com.ralrolin.cecilia.core.cecilia.user;

public interface User {
   String getName();
   String getDescription();
   boolean isAdmin();
   
   boolean checkPassword(String passwd);
}
