/*
 * Static catalogue of vehicle kinds. Each VehicleType is built from an upper-case id, a label, an
 * emoji, a group of "CAR" or "BIKE", a list of lowercase keywords, and two optional values that
 * only the JCB entry sets. Two lists are combined into allTypes when the class initialises, and
 * findByName searches that combined list by code.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public abstract class VehicleTypes {

    /**
     * Nine entries: six in the CAR group and three in the BIKE group.
     */
    public static final List carTypes = ListFactory.listOf(new VehicleType[]{
            new VehicleType("CAR", "Car", "🚗", "CAR", ListFactory.listOf(new String[]{"car", "sedan", "hatchback"}), null, null),
            new VehicleType("SUV", "SUV", "🚙", "CAR", ListFactory.listOf(new String[]{"suv", "jeep"}), null, null),
            new VehicleType("TAXI", "Taxi", "🚕", "CAR", ListFactory.listOf(new String[]{"taxi", "cab", "ola", "uber"}), null, null),
            new VehicleType("VAN", "Van", "🚐", "CAR", ListFactory.listOf(new String[]{"van", "ambulance", "tempo"}), null, null),
            new VehicleType("SCHOOL_BUS", "School bus", "🚌", "CAR", CollectionsKt.listOf("bus"), null, null),
            new VehicleType("TRUCK", "Truck", "🚚", "CAR", ListFactory.listOf(new String[]{"truck", "lorry", "tanker"}), null, null),
            new VehicleType("BIKE", "Bike", "🏍️", "BIKE", ListFactory.listOf(new String[]{"bike", "motorcycle", "motorbike", "bullet"}), null, null),
            new VehicleType("SCOOTER", "Scooter", "🛵", "BIKE", ListFactory.listOf(new String[]{"scooter", "scooty", "moped", "activa"}), null, null),
            new VehicleType("CYCLE", "Cycle", "🚲", "BIKE", ListFactory.listOf(new String[]{"cycle", "bicycle"}), null, null)
    });

    /**
     * Five entries, all in the CAR group. TRACTOR and JCB share an emoji. JCB is the only entry
     * with a resource id and an image file name; every other entry passes null for both.
     */
    public static final List specialVehicleTypes = ListFactory.listOf(new VehicleType[]{
            new VehicleType("TRACTOR", "Tractor", "🚜", "CAR", CollectionsKt.listOf("tractor"), null, null),
            new VehicleType("JCB", "JCB", "🚜", "CAR", ListFactory.listOf(new String[]{"jcb", "excavator", "backhoe", "loader", "earthmover"}), 2131230933, "vehicle-jcb.png"),
            new VehicleType("AUTO", "Auto-rickshaw", "🛺", "CAR", ListFactory.listOf(new String[]{"auto", "rickshaw", "tuktuk"}), null, null),
            new VehicleType("PICKUP", "Pickup", "🛻", "CAR", ListFactory.listOf(new String[]{"pickup", "bolero"}), null, null),
            new VehicleType("TRAILER", "Trailer", "🚛", "CAR", CollectionsKt.listOf("trailer"), null, null)
    });

    /**
     * Built once from both lists during class initialisation; findByName scans only this combined
     * list.
     */
    public static final ArrayList allTypes = ListUtils.concat(carTypes, specialVehicleTypes);

    /**
     * Linear scan by code. It returns the first entry whose code matches name by Intrinsics.areEqual, or
     * null when none does. Duplicate codes would resolve to the earlier entry.
     */
    public static final VehicleType findByName(String name) {
        ArrayList arrayList = allTypes;
        int size = arrayList.size();
        int i = 0;
        while (true) {
            if (i < size) {
                Object obj = arrayList.get(i);
                i++;
                // Intrinsics.areEqual is null-safe, so a null name matches only an entry whose
                // code is null.
                if (Intrinsics.areEqual(((VehicleType) obj).code, name)) {
                    return (VehicleType) obj;
                }
            } else {
                return null;
            }
        }
    }
}
