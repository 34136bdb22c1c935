/*
 * Shared icons for the module access tree, each loaded once through App.getIcon when the class is
 * first used and read as static fields. PanelClassTree's cell renderer picks among the group and
 * member icons by a row's node type and access value.
 */
package com.vellanix.admin.form;

import com.vellanix.admin.util.App;

import javax.swing.Icon;

class ImageModule
{
    /**
     * Neutral set: used when a group ("G") or member ("M") row's value is neither "0" nor "1".
     */
    public static final Icon iconGroup             = App.getIcon("resource/com/vellanix/admin/image/GroupModuleSystem.gif");
    public static final Icon iconMember            = App.getIcon("resource/com/vellanix/admin/image/ModuleSystem.gif");
    public static final Icon iconAccess            = App.getIcon("resource/com/vellanix/admin/image/Access.gif");
    public static final Icon iconAccessStop        = App.getIcon("resource/com/vellanix/admin/image/Stop.gif");

    /**
     * Allow set: the renderer uses these for value "1", and also the group-allow icon as its
     * default before any row is inspected.
     */
    public static final Icon iconGroupAllow        = App.getIcon("resource/com/vellanix/admin/image/GroupModule.gif");
    public static final Icon iconMemberAllow       = App.getIcon("resource/com/vellanix/admin/image/Module.gif");
    public static final Icon iconAccessAllowRun    = App.getIcon("resource/com/vellanix/admin/image/AccessAllowRun.gif");
    public static final Icon iconAccessAllowStop   = App.getIcon("resource/com/vellanix/admin/image/AccessAllowStop.gif");

    /**
     * Deny set: the renderer uses these for value "0".
     */
    public static final Icon iconGroupDeny         = App.getIcon("resource/com/vellanix/admin/image/GroupModuleDeactive.gif");
    public static final Icon iconMemberDeny        = App.getIcon("resource/com/vellanix/admin/image/ModuleDeactive.gif");
    public static final Icon iconAccessDenyRun     = App.getIcon("resource/com/vellanix/admin/image/AccessDenyRun.gif");
    public static final Icon iconAccessDenyStop    = App.getIcon("resource/com/vellanix/admin/image/AccessDenyStop.gif");


    /**
     * Three access-state icons in a fixed order; the first loads the same resource path as
     * iconAccess.
     */
    public static final Icon[] aiconAccessValue = new Icon[]{
							App.getIcon("resource/com/vellanix/admin/image/Access.gif"),
                            App.getIcon("resource/com/vellanix/admin/image/AccessAllow.gif"),
                            App.getIcon("resource/com/vellanix/admin/image/AccessDeny.gif")
                            };
}
