/*
 * Builds the merged data binding mapper, adding the app module's generated mapper once in the
 * constructor.
 */
package androidx.databinding;

/**
 * Entry point that DataBindingUtil loads by name; it merges the app's mapper (and, through it, the
 * library mappers it depends on).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new cn.rongcloud.sealmicandroid.DataBinderMapperImpl());
  }
}
