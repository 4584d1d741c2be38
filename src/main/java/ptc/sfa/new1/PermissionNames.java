/*
 * Holds four constant permission name strings, a read and a write one for each of two groups,
 * nested in ClassPermissions so callers reference them as constants.
 */
package ptc.sfa.new1;

public final class PermissionNames {

    public static final class ClassPermissions {
        public static final String classReadPermission = "ptc.sfa.new1.Classes.CPClass.CPClass_READ";
        public static final String classWritePermission = "ptc.sfa.new1.Classes.CPClass.CPClass_WRITE";
        public static final String prefReadPermission = "ptc.sfa.new1.Classes.CPClass.CPPref_READ";
        public static final String prefWritePermission = "ptc.sfa.new1.Classes.CPClass.CPPref_WRITE";
    }
}
