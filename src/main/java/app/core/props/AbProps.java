package app.core.props;

/** Feature flags that the server sets. */
public class AbProps {
    /**
     * One shared instance with no fields of its own.
     */
    private static final AbProps instance = new AbProps();

    public static AbProps getInstance() {
        return instance;
    }
}
