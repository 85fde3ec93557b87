/*
 * Gives each VK permission a single bit so that a set of permissions can be decoded from an
 * integer mask. The bit positions do not follow declaration order, and some bits below 21 belong
 * to no constant.
 */
package ru.dordania.social.lib.vk;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public enum VKPermissions {
    notify(1 << 0),
    friends(1 << 1),
    photos(1 << 2),
    audio(1 << 3),
    video(1 << 4),
    docs(1 << 17),
    notes(1 << 11),
    pages(1 << 7),
    status(1 << 10),
    wall(1 << 13),
    groups(1 << 18),
    messages(1 << 12),
    notifications(1 << 19),
    stats(1 << 20),
    ads(1 << 15),
    offline(1 << 16);

    private int intValue;

    VKPermissions(int intValue) {
        this.intValue = intValue;
    }

    public int getIntValue() {
        return intValue;
    }

    public static Set<VKPermissions> permissionsByMask(int mask) {
        Set<VKPermissions> permissionsSet = new HashSet<>();
        for (VKPermissions eachPermission : values()) {
            // Each value is one bit below bit 31, so the masked result is positive exactly when
            // that bit is set. For example, mask 6 yields friends and photos, and bits with no
            // constant are ignored.
            if ((mask & eachPermission.intValue) > 0) {
                permissionsSet.add(eachPermission);
            }
        }
        return permissionsSet;
    }

    /**
     * Returns every permission except wall and messages, in declaration order, as a new mutable
     * list.
     */
    public static List<VKPermissions> allExcludeStandalone() {
        List<VKPermissions> list = new ArrayList<>();
        for (VKPermissions eachPermission : values()) {
            if (eachPermission == wall || eachPermission == messages) {
                continue;
            }
            list.add(eachPermission);
        }
        return list;
    }

}
