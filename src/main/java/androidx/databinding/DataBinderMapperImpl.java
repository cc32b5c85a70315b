package androidx.databinding;

/**
 * The mapper that DataBindingUtil loads by this name. A Gradle build generates it; here it is
 * written out: it hands every layout on to the app's own mapper (and, through that mapper's
 * dependencies, to the library mappers).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.torrolin.videomerge.DataBinderMapperImpl());
  }
}
