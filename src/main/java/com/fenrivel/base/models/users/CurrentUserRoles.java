/*
 * Plain data holder with one public, nullable name field and no behavior.
 */
package com.fenrivel.base.models.users;

public class CurrentUserRoles {

    public String name;

}
