/*
 * Holds fixed int ids for array resources as public static final constants that other code reads
 * directly. The class has no methods or state.
 */
package com.zalneren.resources;

/**
 * Holder of resource arrays ids 
 */
public final class ArrayResources {

	 /**
	  * The ids run in order from 0x7f030000 to 0x7f030014, one step apart, with the names sorted
	  * alphabetically. The last id, 0x14, is 20 past the first, which gives 21 entries. A new
	  * entry needs the next unused value so that no two names share an id.
	  */
	 public static final int add_contacts_types          = 0x7f030000;
     public static final int delete_contacts_types       = 0x7f030001;
     public static final int hamper_app_msgs             = 0x7f030002;
     public static final int hamper_app_pkgs             = 0x7f030003;
     public static final int help_images_array           = 0x7f030004;
     public static final int help_string_array           = 0x7f030005;
     public static final int help_sub_menu               = 0x7f030006;
     public static final int help_sub_menu_links         = 0x7f030007;
     public static final int help_type                   = 0x7f030008;
     /**
      * The numbers are hexadecimal, so 0x7f030009 is followed by 0x7f03000a, not 0x7f030010.
      */
     public static final int menu_category               = 0x7f030009;
     public static final int menu_category_show          = 0x7f03000a;
     public static final int new_version                 = 0x7f03000b;
     public static final int new_version_message         = 0x7f03000c;
     public static final int range_types                 = 0x7f03000d;
     public static final int status_messages             = 0x7f03000e;
     public static final int status_type                 = 0x7f03000f;
     public static final int status_types_names          = 0x7f030010;
     public static final int statuses                    = 0x7f030011;
     public static final int statuses_visibility         = 0x7f030012;
     public static final int tags                        = 0x7f030013;
     public static final int time_range                  = 0x7f030014;
}
