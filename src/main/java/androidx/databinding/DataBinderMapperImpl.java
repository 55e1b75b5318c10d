package androidx.databinding;

/**
 * The mapper DataBindingUtil loads by this name; it holds the app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        // The app's own mapper is the only one added here, so only its two layouts resolve.
        addMapper(new com.valnelor.cities.DataBinderMapperImpl());
    }
}
