package rpc.internal;

import com.google.common.base.Preconditions;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Identifier made of a type name, an optional description and a sequential id.
 */
public final class Tag {

    /**
     * One counter shared by every tag. incrementAndGet makes the first id 1.
     */
    public static final AtomicLong NEXT_ID = new AtomicLong();

    /**
     * The name of the type.
     */
    public final String typeName;

    /**
     * An optional description.
     */
    public final String description;

    /**
     * Sequential id, unique across all tags.
     */
    public final long id;

    /**
     * typeName must be non-null and non-empty. description may be null.
     */
    public Tag(String typeName, String description, long id) {
        Preconditions.checkNotNull(typeName, "typeName");
        Preconditions.checkArgument(!typeName.isEmpty(), "empty type");
        this.typeName = typeName;
        this.description = description;
        this.id = id;
    }

    /**
     * Creates a new tag from the given type and description.
     */
    public static Tag createFromType(Class<?> type, String description) {

        String name = Preconditions.checkNotNull(type, "type").getSimpleName();

        // Strips the package prefix and its dot, e.g. "a.b.Outer$1" in package "a.b" gives
        // "Outer$1".
        if (name.isEmpty()) { // can happen for anonymous classes
            String fullName = type.getName();
            String packageName = type.getPackage().getName();
            name = fullName.substring(packageName.length() + 1);
        }

        return create(name, description);
    }

    /**
     * Creates a new tag from the given type name and description.
     */
    public static Tag create(String typeName, String description) {
        // Two tags with equal names and descriptions still differ by id.
        return new Tag(typeName, description, NEXT_ID.incrementAndGet());
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        // Gives e.g. "Foo<3>: (desc)", or just "Foo<3>" when description is null.
        sb.append(typeName + "<" + id + ">");

        if (description != null) {
            sb.append(": (");
            sb.append(description);
            sb.append(')');
        }

        return sb.toString();
    }
}
