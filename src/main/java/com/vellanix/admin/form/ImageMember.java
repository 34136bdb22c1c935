/*
 * Loads member icons through App.getIcon from resource paths and holds them as static constants.
 * There are three sets, plain, Allow and Deny, and each holds six icons: group and user, each in
 * normal, disabled and system forms.
 */
package com.vellanix.admin.form;

import com.vellanix.admin.util.App;

import javax.swing.Icon;

/**
 * The class is package-private, so only classes in com.vellanix.admin.form can use these icons.
 */
class ImageMember {
    /**
     * All fields are set when the class is first initialized, so each icon is loaded once and the
     * same object is returned on every access.
     */
    public static final Icon iconGroup =
	    App.getIcon("resource/com/vellanix/admin/image/Group.gif");
    public static final Icon iconUser =
	    App.getIcon("resource/com/vellanix/admin/image/User.gif");
    public static final Icon iconDisabledGroup =
	    App.getIcon("resource/com/vellanix/admin/image/DisabledGroup.gif");
    public static final Icon iconDisabledUser =
	    App.getIcon("resource/com/vellanix/admin/image/DisabledUser.gif");
    public static final Icon iconSystemGroup =
	    App.getIcon("resource/com/vellanix/admin/image/SystemGroup.gif");
    public static final Icon iconSystemUser =
	    App.getIcon("resource/com/vellanix/admin/image/SystemUser.gif");

    /**
     * Allow set, with the same six kinds in the same order as above and Allow in each file name.
     */
    public static final Icon iconGroupAllow =
	    App.getIcon("resource/com/vellanix/admin/image/GroupAllow.gif");
    public static final Icon iconUserAllow =
	    App.getIcon("resource/com/vellanix/admin/image/UserAllow.gif");
    public static final Icon iconDisabledGroupAllow =
	    App.getIcon(
		    "resource/com/vellanix/admin/image/DisabledGroupAllow.gif");
    public static final Icon iconDisabledUserAllow =
	    App.getIcon(
		    "resource/com/vellanix/admin/image/DisabledUserAllow.gif");
    public static final Icon iconSystemGroupAllow =
	    App.getIcon(
		    "resource/com/vellanix/admin/image/SystemGroupAllow.gif");
    public static final Icon iconSystemUserAllow =
	    App.getIcon(
		    "resource/com/vellanix/admin/image/SystemUserAllow.gif");

    /**
     * Deny set, following the same six-kind order with Deny in each file name.
     */
    public static final Icon iconGroupDeny =
	    App.getIcon("resource/com/vellanix/admin/image/GroupDeny.gif");
    public static final Icon iconUserDeny =
	    App.getIcon("resource/com/vellanix/admin/image/UserDeny.gif");
    public static final Icon iconDisabledGroupDeny =
	    App.getIcon(
		    "resource/com/vellanix/admin/image/DisabledGroupDeny.gif");
    public static final Icon iconDisabledUserDeny =
	    App.getIcon(
		    "resource/com/vellanix/admin/image/DisabledUserDeny.gif");
    public static final Icon iconSystemGroupDeny =
	    App.getIcon(
		    "resource/com/vellanix/admin/image/SystemGroupDeny.gif");
    public static final Icon iconSystemUserDeny =
	    App.getIcon(
		    "resource/com/vellanix/admin/image/SystemUserDeny.gif");

}
