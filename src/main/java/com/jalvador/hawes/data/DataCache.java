/*
 * Holds the app's server data in static lists shared across the whole process, and mirrors some of
 * them to Java-serialized files under the app cache directory. Most set* methods read
 * getResponse().items from a HawesResponseHandler and cast every item to the list's element type,
 * so a response of the wrong kind throws ClassCastException. The *AndSave variants and a few other
 * setters also call writeCacheFile with a key plus an account or user id. The matching load*
 * methods read those files back through readCacheFile and replace the in-memory list, while the
 * has*(String) methods only test whether the file exists. initCacheDir must run before any file
 * method: until cacheDir is set, writes and deletes do nothing, reads return null and existence
 * checks return false.
 */
package com.jalvador.hawes.data;

import android.content.Context;

import com.jalvador.hawes.data.objects.AccountResponse;
import com.jalvador.hawes.data.objects.AuthCredentials;
import com.jalvador.hawes.data.objects.ContactData;
import com.jalvador.hawes.data.objects.Device;
import com.jalvador.hawes.data.objects.MediaDevice;
import com.jalvador.hawes.data.objects.ModuleDimensions;
import com.jalvador.hawes.data.objects.ModuleDisplay;
import com.jalvador.hawes.data.objects.ModuleType;
import com.jalvador.hawes.data.objects.ScheduleData;
import com.jalvador.hawes.data.objects.ScheduleItemData;
import com.jalvador.hawes.data.objects.SceneData;
import com.jalvador.hawes.data.objects.UserData;
import com.jalvador.hawes.data.objects.UserProfileData;
import com.jalvador.hawes.data.objects.ViewInfo;
import com.jalvador.hawes.data.objects.ZoneData;
import com.jalvador.net.ValueParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class DataCache {

  /**
   * The *CacheKey strings name files inside the datacache folder. The per-account methods append
   * an id with no separator, so scenesCacheKey with id "42" names the file SCENESCACHE42.
   */
  private static String viewsCacheKey = "VIEWSCACHE";

  private static String devicesCacheKey = "DEVICESCACHE";

  private static String templatesCacheKey = "TEMPLATESCACHE";

  private static String templateItemsCacheKey = "TEMPLATEITEMSCACHE";

  private static String moduleTypeCacheKey = "MODULETYPECACHE";

  private static String hawesModulesCacheKey = "HAWESMODULESCACHE";

  private static String selectedHawesItemCacheKey = "SELECTEDHAWESITEMCACHE";

  private static String weatherDataCacheKey = "WEATHERDATACACHE";

  private static String usersDataCacheKey = "USERSDATACACHE";

  private static String schedulesDataCacheKey = "SCHEDULESDATACACHE";

  private static String scheduleItemsDataCacheKey = "SCHEDULEITEMSDATACACHE";

  private static String profilesDataCacheKey = "PROFILESDATACACHE";

  private static String contactsDataCacheKey = "CONTACTSDATACACHE";

  public static MediaDevice currentSettings;

  private static String zoneDevicesCacheKey = "ZONEDEVICESCACHE";

  private static String zoneDevicesToAddCacheKey = "ZONEDEVICESTOADDCACHE";

  private static String sceneDevicesToAddCacheKey = "SCENEDEVICESTOADDCACHE";
  
  private static String scenesCacheKey = "SCENESCACHE";

  private static String zonesCacheKey = "ZONESCACHE";
  
  private static String mediaTemplateItemsCacheKey = "MEDIATEMPLATEITEMSCACHE";
  
  /**
   * Checks memory only. After setZonesWithDefault this is true even for a response with no zones,
   * because that method always inserts the All Devices entry.
   */
  public static boolean hasZones()
  {
    if (zones == null) return false;
    return !zones.isEmpty();
  }
  
  /**
   * Creates the list on first use and hands out the live field, so items a caller adds or removes
   * show up in hasScenes, getScene and containsScene.
   */
  public static ArrayList<SceneData> getScenes()
  {
    if (scenes == null) scenes = new ArrayList<SceneData>();
    return scenes;
  }
  
  /**
   * Unlike hasScenes(String), which tests for the cached file, this looks only at memory, so it is
   * false until setScenes, setScenesList or loadScenes has filled the list.
   */
  public static boolean hasScenes()
  {
    if (scenes == null) return false;
    return !scenes.isEmpty();
  }
  
  /**
   * Same lazy creation as the other list getters; setModules(HawesResponseHandler) is the only
   * method here that fills this list.
   */
  public static ArrayList<ViewInfo> getHawesModules()
  {
    if (hawesModules == null) hawesModules = new ArrayList<ViewInfo>();
    return hawesModules;
  }
  
  public static boolean hasHawesModules()
  {
    if (hawesModules == null) return false;
    return !hawesModules.isEmpty();
  }
  
  /**
   * Builds a fresh list without touching the cache, so the result belongs to the caller. A null
   * result gives an empty list, and every item must be a MediaDevice or the cast throws.
   */
  public static ArrayList<MediaDevice> toDeviceList(ApiResult apiResult)
  {
    if (apiResult == null) return new ArrayList<MediaDevice>();
    com.jalvador.hawes.data.objects.ApiResponse response = apiResult.getResponse();
    if (response.items != null)
    {
      ArrayList<MediaDevice> list = new ArrayList<MediaDevice>();
      for (ValueParser parser : response.items) list.add((MediaDevice)parser);
      return list;
    }
    return new ArrayList<MediaDevice>();
  }
  
  /**
   * Returns a new list of the templates whose typeId appears among the dash-separated ids of
   * profile.upTemplateInfo, and leaves the cached templates list as it is. When templates is null
   * or the ids are empty, templates is replaced by a new empty list, and that shared list is what
   * gets returned.
   */
  public static ArrayList<ModuleType> filterTemplates(UserProfileData profile)
  {
    if ((templates != null) && (!profile.upTemplateInfo.isEmpty()))
    {
      String[] values = profile.upTemplateInfo.split("\\-");
      ArrayList<ModuleType> list = new ArrayList<>();
      // The outer loop runs over the ids, so the result follows the id order. Ids "3-7" against
      // templates with typeIds 7, 3, 5 give [3, 7], and a repeated id such as "3-3" adds the same
      // template twice.
      for (String value : values)
      {
        for (ValueParser parser : templates)
        {
          try
          {
            // parseInt runs once for every template. An id that is not a number throws here and is
            // skipped, so "3-x" still yields the template for 3.
            if (((ModuleType)parser).typeId == Integer.parseInt(value)) list.add((ModuleType)parser);  
          } 
          catch (Exception e) 
          {
            // Ignore
          }
        }
      }
      return list;
    }
    else
    {
      templates = new ArrayList<ModuleType>();
      return templates;
    }
  }
  
  /**
   * Reloads templates from the file for this id, then filters as filterTemplates does. If the file
   * is missing or unreadable, or cacheDir is unset, readCacheFile returns null, so templates ends
   * up as a new empty list and any earlier in-memory list is lost.
   */
  public static ArrayList<ModuleType> loadFilteredTemplates(UserProfileData profile, String id)
  {
    try
    {
      // The generic cast is unchecked. A file holding something other than an ArrayList throws
      // ClassCastException here, and the catch swallows it, so the assignment never happens and
      // templates keeps its previous value.
      templates = (ArrayList<ModuleType>)readCacheFile(templatesCacheKey + id);    
    }
    catch (Exception e)
    {
      // Ignore
    }
    if ((templates != null) && (!profile.upTemplateInfo.isEmpty()))
    {
      String[] values = profile.upTemplateInfo.split("\\-");
      ArrayList<ModuleType> list = new ArrayList<>();
      for (String value : values)
      {
        for (ValueParser parser : templates)
        {
          try
          {
            if (((ModuleType)parser).typeId == Integer.parseInt(value)) list.add((ModuleType)parser);  
          } 
          catch (Exception e) 
          {
            // Ignore
          }
        }
      }
      return list;
    }
    else
    {
      templates = new ArrayList<ModuleType>();
      return templates;
    }
  }
  
  /**
   * clear() empties the list object itself before the field is dropped, so a caller still holding
   * the list from getDevices sees it empty too. The next getDevices call creates a new list.
   */
  public static void clearDevices()
  {
    if (devices != null)
    {
      devices.clear();
      devices = null;      
    }
  }

  /**
   * Null until initCacheDir gets a non-null Context. Every file method checks it first and quietly
   * does nothing, or reports null or false, while it is unset.
   */
  protected static File cacheDir;

  /**
   * Filled by setDevices or saveDevices and dropped by clearDevices.
   */
  static ArrayList<Device> devices;

  /**
   * A null context leaves any earlier cacheDir in place.
   */
  public static void initCacheDir(Context context)
  {
    if (context != null)
    {
      cacheDir = context.getCacheDir();
    }
  }

  /**
   * Replaces devices only when the response has items. When items is null the previous list stays,
   * unlike most setters here, which reset to an empty list. Nothing is written to disk;
   * saveDevices adds that step.
   */
  public static void setDevices(HawesResponseHandler response)
  {
    if (response == null) return;

    com.jalvador.hawes.data.objects.ApiResponse data = response.getResponse();
    if (data.items != null)
    {
      devices = new ArrayList<>();
      for (ValueParser value : data.items)
      {
        devices.add((Device)value);
      }
    }
  }
  
  /**
   * Filled by setViews and read through getDevicesToAdd and hasDevicesToAdd.
   */
  static ArrayList<Device> devicesToAdd;

  /**
   * Filled from a response by setSceneDevicesToAdd or setSceneDevicesToAddAndSave, and from disk
   * by loadSceneDevicesToAdd or updateSceneDevices. Its file also receives the device list saved
   * by saveDevices.
   */
  static ArrayList<Device> sceneDevicesToAdd;
  
  static ArrayList<Device> zoneDevices;
  
  static ArrayList<SceneData> scenes;
  
  static ArrayList<ZoneData> zones;
  
  static ArrayList<ViewInfo> hawesModules;
  
  static ArrayList<ModuleType> templates;

  static ArrayList<ModuleDisplay> templateItems;
  
  static ArrayList<ModuleDimensions> weatherData;

  static ArrayList<ModuleDisplay> selectedHawesItems;

  /**
   * Grows by one AccountResponse per setModuleName call whose response has items; only a null
   * response resets it.
   */
  static ArrayList<AccountResponse> selectedModules;

  static ArrayList<UserData> moduleTypes;
  
  static ArrayList<ScheduleData> schedules;
  
  static ArrayList<ScheduleItemData> templateGroups;

  static ArrayList<UserProfileData> profiles;

  static ArrayList<ContactData> contacts;
  
  static ArrayList<ModuleDisplay> mediaTemplateItems;

  /**
   * 1000 * 60 * 60 * 24 * 7 is 604,800,000 milliseconds, one week. The product is computed as int
   * and fits below Integer.MAX_VALUE before widening to long.
   */
  private static long cacheExpiryMillis = 1000 * 60 * 60 * 24 * 7;

  /**
   * Writes the file only for a non-empty response. An empty or missing item list resets templates
   * in memory but leaves the old file, so hasTemplates(id) stays true and loadFilteredTemplates
   * would bring back the earlier templates.
   */
  public static void setTemplatesAndSave(HawesResponseHandler response, String id)
  {
    if (response == null) return;

    com.jalvador.hawes.data.objects.ApiResponse data = response.getResponse();
    if ((data.items != null) && (!data.items.isEmpty()))
    {
      templates = new ArrayList<ModuleType>();
      for (ValueParser value : data.items)
      {
        templates.add((ModuleType)value);
      }
      writeCacheFile(templatesCacheKey + id, templates);
    }
    else
    {
      templates = new ArrayList<ModuleType>();
    }
  }
  
  /**
   * Fills memory only; setSchedulesAndSave also writes the copy that loadSchedules and
   * updateSchedules read.
   */
  public static void setSchedules(HawesResponseHandler response)
  {
    if (response == null) return;
    
    com.jalvador.hawes.data.objects.ApiResponse data = response.getResponse();
    if (data.items != null)
    {
      schedules = new ArrayList<ScheduleData>();
      for (ValueParser value : data.items)
      {
        schedules.add((ScheduleData)value);
      }
    }
    else
    {
      schedules = new ArrayList<ScheduleData>();
    }    
  }
  
  /**
   * Unlike setTemplatesAndSave, this still writes an empty but non-null item list. The file then
   * holds an empty list, so hasSchedules(id) is true while loadSchedules returns an empty list.
   */
  public static void setSchedulesAndSave(HawesResponseHandler response, String id)
  {
    if (response == null) return;
    
    com.jalvador.hawes.data.objects.ApiResponse data = response.getResponse();
    if (data.items != null)
    {
      schedules = new ArrayList<ScheduleData>();
      for (ValueParser value : data.items)
      {
        schedules.add((ScheduleData)value);
      }
      writeCacheFile(schedulesDataCacheKey + id, schedules);
    }
    else
    {
      schedules = new ArrayList<ScheduleData>();
    }   
  }
  
  /**
   * Stamps uid onto response.accountResponse so that getModuleByName and containsModuleName can
   * find it later. A null response clears the whole list rather than one entry.
   */
  public static void setModuleName(HawesResponseHandler response, String uid)
  {
    if (response == null)
    {
      selectedModules = null;
      return;
    }
    AccountResponse item = response.accountResponse;
    // This write happens even when items is null and the entry is then not stored.
    item.accountInfo.uid = uid;
    if (item.items != null)
    {
      if (selectedModules == null) selectedModules = new ArrayList<AccountResponse>();
      // There is no duplicate check. Calling twice with the same uid stores two entries, and the
      // lookups return the one added first.
      selectedModules.add(item);
    }
  }

  /**
   * Each call builds a new one-element list that replaces any earlier selection. Null clears it,
   * so getSelectedItem then returns null.
   */
  public static void setSelectedItem(ModuleDisplay display)
  {
    if (display == null)
    {
      selectedHawesItems = null;
      return;
    }
    selectedHawesItems = new ArrayList<ModuleDisplay>();
    selectedHawesItems.add(display);
  }

  /**
   * The result of delete() is ignored, so a file that cannot be removed stays without any notice.
   */
  public static void deleteCacheFile(String key)
  {
    if (cacheDir == null) return;

    File cacheFolder = new File(cacheDir, "datacache");
    File cacheFile = new File(cacheFolder, key);
    if (cacheFile.exists()) cacheFile.delete();
  }

  /**
   * Uses Java serialization, so the object and everything it refers to must be Serializable.
   * Failures are printed, not thrown, so callers cannot tell whether the file was written.
   */
  public static void writeCacheFile(String key, Serializable object)
  {
    if (cacheDir == null) return;

    File cacheFolder = new File(cacheDir, "datacache");
    // mkdir creates only this one folder level, which is enough because cacheDir comes from
    // Context.getCacheDir.
    if (!cacheFolder.exists()) cacheFolder.mkdir();
    File cacheFile = new File(cacheFolder, key);
    // Deleting first means that if opening or writing then fails, no older copy is left for
    // readCacheFile to return. At most a partial file stays, and readCacheFile turns that into
    // null.
    if (cacheFile.exists()) cacheFile.delete();
    FileOutputStream outputStream = null;
    ObjectOutputStream objectOuputStream = null;
    try
    {
      outputStream = new FileOutputStream(cacheFile);
      objectOuputStream = new ObjectOutputStream(outputStream);
      objectOuputStream.writeObject(object);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      // Closing the object stream also closes outputStream beneath it. The second close is then
      // harmless and matters only when the ObjectOutputStream constructor failed.
      if (objectOuputStream != null)
      {
        try
        {
          objectOuputStream.close();
        }
        catch (Exception e)
        {
          
        }
      }
      if (outputStream != null)
      {
        try
        {
          outputStream.close();
        }
        catch (Exception e)
        {
          
        }
      }
    }
  }
  
  /**
   * Copies the elements into a new templateItems list, so later adds or removals on the argument
   * do not change the cache, though the elements are shared. items must not be null, and each
   * element is cast back to ModuleDisplay.
   */
  public static void setModules(ArrayList<ModuleDisplay> items)
  {
    templateItems = new ArrayList<ModuleDisplay>();
    for (ValueParser parser : items) templateItems.add((ModuleDisplay)parser);
  }
  
  public static ArrayList<Device> getDevices()
  {
    if (devices == null) devices = new ArrayList<Device>();
    return devices;
  }
  
  /**
   * Only tests existence. A file that exists but cannot be deserialized still counts here, while
   * readCacheFile would return null for it.
   */
  public static boolean hasCacheFile(String key)
  {
    if (cacheDir == null) return false;

    File cacheFolder = new File(cacheDir, "datacache");
    File cacheFile = new File(cacheFolder, key);
    if (cacheFile.exists()) return true;
    return false;
  }
  
  /**
   * With a null selection, this just returns the saved profiles file and leaves the profiles field
   * alone. Otherwise it loads the file into profiles, sets upDefault to "1" on the entry whose
   * upId matches the selection and "0" on all others, writes the list back and returns it. With
   * upIds 4 and 9 and selection 9, the flags become "0" and "1".
   */
  public static ArrayList<UserProfileData> updateProfileSelection(UserProfileData selectedProfile, String uid)
  {
    if (selectedProfile == null)
    {
      return (ArrayList<UserProfileData>)readCacheFile(profilesDataCacheKey + uid);
    }
    else
    {
      profiles = (ArrayList<UserProfileData>)readCacheFile(profilesDataCacheKey + uid);
      if ((profiles == null) || (profiles.isEmpty())) return (ArrayList<UserProfileData>)readCacheFile(profilesDataCacheKey + uid);
      for (UserProfileData profile : profiles)
      {
        profile.upDefault = (profile.upId == selectedProfile.upId) ? "1" : "0";
      }
      writeCacheFile(profilesDataCacheKey + uid, profiles);
      return profiles;
    }
  }
  
  /**
   * Returns only the first item of the response. A non-null item list must hold at least one
   * element, because get(0) on an empty list throws IndexOutOfBoundsException.
   */
  public static Device getFirstDevice(HawesResponseHandler response)
  {
    if (response == null) return null;

    com.jalvador.hawes.data.objects.ApiResponse data = response.getResponse();
    if (data.items != null) return (Device)data.items.get(0);
    return null;    
  }
  
  /**
   * Saves to the per-user file that loadProfiles, hasProfiles(uid) and updateProfileSelection
   * read; the overload without uid fills only memory.
   */
  public static void setProfiles(HawesResponseHandler response, String uid)
  {
    if (response == null) return;

    com.jalvador.hawes.data.objects.ApiResponse data = response.getResponse();
    if (data.items != null)
    {
      profiles = new ArrayList<UserProfileData>();
      for (ValueParser value : data.items)
      {
        profiles.add((UserProfileData)value);
      }
      writeCacheFile(profilesDataCacheKey + uid, profiles);
    }
    else
    {
      profiles = new ArrayList<UserProfileData>();
    }
  }
  
  /**
   * Linear search that returns the first match. After setZonesWithDefault, zoneId 0 finds the
   * inserted All Devices entry first.
   */
  public static ZoneData getZone(int zoneId)
  {
    if (zones == null) return null;
    for (ZoneData view : zones) if (view.zoneId == zoneId) return view;
    return null;
  }
  
  public static boolean containsZone(int zoneId)
  {
    if (zones == null) return false;
    for (ZoneData view : zones) if (view.zoneId == zoneId) return true;
    return false;
  }
  
  public static void setTemplateGroups(HawesResponseHandler response)
  {
    if (response == null) return;

    com.jalvador.hawes.data.objects.ApiResponse data = response.getResponse();
    if (data.items != null)
    {
      templateGroups = new ArrayList<ScheduleItemData>();
      for (ValueParser value : data.items)
      {
        templateGroups.add((ScheduleItemData)value);
      }
    }
    else
    {
      templateGroups = new ArrayList<ScheduleItemData>();
    }
  }
  
  public static boolean hasDevices()
  {
    if (devices == null) return false;
    return !devices.isEmpty();
  }
  
  /**
   * Returns null on every failure: no cacheDir, no file, or any exception while reading. Callers
   * cast the result unchecked, so a file holding a list of the wrong element type fails only
   * later, when an element is used.
   */
  public static Object readCacheFile(String key)
  {
    if (cacheDir == null) return null;

    File cacheFolder = new File(cacheDir, "datacache");
    File cacheFile = new File(cacheFolder, key);
    if (cacheFile.exists())
    {
      FileInputStream inputStream = null;
      ObjectInputStream objectInputStream = null;
      Object object = null;
      try
      {
        inputStream = new FileInputStream(cacheFile);
        objectInputStream = new ObjectInputStream(inputStream);
        object = objectInputStream.readObject();
      }
      catch (Exception e)
      {
        // The unreadable file is left in place, so hasCacheFile keeps reporting it until it is
        // overwritten or deleted.
        object = null;
      }
      finally
      {
        if (objectInputStream != null)
        {
          try
          {
            objectInputStream.close();
          }
          catch (Exception e)
          {
            
          }
        }
        if (inputStream != null)
        {
          try
          {
            inputStream.close();
          }
          catch (Exception e)
          {
            
          }
        }
      }
      return object;
    }
    return null;
  }
  
  /**
   * Builds a new list owned by the caller without caching it; every item must be an
   * AuthCredentials.
   */
  public static ArrayList<AuthCredentials> getScreenList(HawesResponseHandler response)
  {
    if (response == null) return new ArrayList<>();

    com.jalvador.hawes.data.objects.ApiResponse data = response.getResponse();
    if (data.items != null)
    {
      ArrayList<AuthCredentials> list = new ArrayList<AuthCredentials>();
      for (ValueParser parser : data.items) list.add((AuthCredentials)parser);
      return list;
    }
    else
    {
      return new ArrayList<>();
    }
  }
  
  /**
   * Writes even an empty item list, so hasTemplateItemsFor(id) then reports a file and
   * loadTemplateItems returns an empty list.
   */
  public static void setTemplateItems(HawesResponseHandler response, String id)
  {
    if (response == null) return;

    com.jalvador.hawes.data.objects.ApiResponse data = response.getResponse();
    if (data.items != null)
    {
      templateItems = new ArrayList<ModuleDisplay>();
      for (ValueParser value : data.items)
      {
        templateItems.add((ModuleDisplay)value);
      }
      writeCacheFile(templateItemsCacheKey + id, templateItems);
    }
    else
    {
      templateItems = new ArrayList<ModuleDisplay>();
    }
  }
  
  public static boolean containsScene(int viewId)
  {
    if (scenes == null) return false;
    for (SceneData view : scenes) if (view.sceneId == viewId) return true;
    return false;
  }
  
  public static ModuleDisplay getSelectedItem()
  {
    if (selectedHawesItems == null) return null;
    // Holds at most one item. setSelectedItem replaces the list on every call.
    return selectedHawesItems.get(0);
  }
  
  /**
   * uid must not be null, since equalsIgnoreCase is called on it. Matching ignores case, so "ABC"
   * finds an entry stamped "abc".
   */
  public static AccountResponse getModuleByName(String uid)
  {
    if (selectedModules == null) return null;
    for (AccountResponse item : selectedModules)
    {
      if (uid.equalsIgnoreCase(item.accountInfo.uid)) return item;
    }
    return null;
  }
  
  public static void setWeatherData(HawesResponseHandler response)
  {
    if (response == null) return;
    
    com.jalvador.hawes.data.objects.ApiResponse data = response.getResponse();
    if (data.items != null)
    {
      weatherData = new ArrayList<ModuleDimensions>();
      for (ValueParser value : data.items)
      {
        weatherData.add((ModuleDimensions)value);
      }
    }
    else
    {
      weatherData = new ArrayList<ModuleDimensions>();
    }
  }

  /**
   * Saves to the file that loadContacts and hasContacts read. clearCacheFiles does not delete this
   * file.
   */
  public static void setContacts(HawesResponseHandler response, String id)
  {
    if (response == null) return;
    
    com.jalvador.hawes.data.objects.ApiResponse data = response.getResponse();
    if (data.items != null)
    {
      contacts = new ArrayList<ContactData>();
      for (ValueParser value : data.items)
      {
        contacts.add((ContactData)value);
      }
      writeCacheFile(contactsDataCacheKey + id, contacts);
    }
    else
    {
      contacts = new ArrayList<ContactData>();
    }
  }
  
  public static SceneData getScene(int viewId)
  {
    if (scenes == null) return null;
    for (SceneData view : scenes) if (view.sceneId == viewId) return view;
    return null;    
  }
  
  public static ArrayList<ModuleDimensions> getWeatherData()
  {
    if (weatherData == null) weatherData = new ArrayList<ModuleDimensions>();
    return weatherData;
  }
  
  public static boolean containsModuleName(String uid)
  {
    if (selectedModules == null) return false;
    for (AccountResponse item : selectedModules)
    {
      if (uid.equalsIgnoreCase(item.accountInfo.uid)) return true;
    }
    return false;
  }
  
  /**
   * Fills memory only; the AndSave variant also writes the file read by loadSceneDevicesToAdd and
   * updateSceneDevices.
   */
  public static void setSceneDevicesToAdd(HawesResponseHandler response)
  {
    if (response == null) return;

    com.jalvador.hawes.data.objects.ApiResponse data = response.getResponse();
    if (data.items != null)
    {
      sceneDevicesToAdd = new ArrayList<Device>();
      for (ValueParser value : data.items)
      {
        sceneDevicesToAdd.add((Device)value);
      }
    }
    else
    {
      sceneDevicesToAdd = new ArrayList<Device>();
    }
  }
  
  public static void setSceneDevicesToAddAndSave(HawesResponseHandler response, String id)
  {
    if (response == null) return;
    
    com.jalvador.hawes.data.objects.ApiResponse data = response.getResponse();
    if (data.items != null)
    {
      sceneDevicesToAdd = new ArrayList<Device>();
      for (ValueParser value : data.items)
      {
        sceneDevicesToAdd.add((Device)value);
      }
      writeCacheFile(sceneDevicesToAddCacheKey + id, sceneDevicesToAdd);
    }
    else
    {
      sceneDevicesToAdd = new ArrayList<Device>();
    }    
  }
  
  public static boolean containsModule(int viewId)
  {
    if (hawesModules == null) return false;
    for (ViewInfo view : hawesModules) if (view.viewId == viewId) return true;
    return false;    
  }
  
  public static boolean hasWeatherData()
  {
    if (weatherData == null) return false;
    return !weatherData.isEmpty();
  }
  
  /**
   * Checks the file, not memory, so it stays true after templates is reset in memory.
   */
  public static boolean hasTemplates(String id)
  {
    return hasCacheFile(templatesCacheKey + id);
  }
  
  public static void setTemplates(HawesResponseHandler response)
  {
    if (response == null) return;

    com.jalvador.hawes.data.objects.ApiResponse data = response.getResponse();
    if (data.items != null)
    {
      templates = new ArrayList<ModuleType>();
      for (ValueParser value : data.items)
      {
        templates.add((ModuleType)value);
      }
    }
    else
    {
      templates = new ArrayList<ModuleType>();
    }
  }
  
  /**
   * Applies live device values to the schedules saved for accId, not to the in-memory list. It
   * reloads the file and, for each schedule, looks for a device with sensorType 1 whose deviceId
   * equals the scheduleId, then sets enabled from currentValue. Schedule 12 with such a device
   * valued "1" becomes enabled and with "0" disabled; schedules with no match keep their flag.
   */
  public static void updateSchedules(HawesResponseHandler response, String accId)
  {
    if (response == null) return;

    com.jalvador.hawes.data.objects.ApiResponse data = response.getResponse();
    if (data.items != null)
    {
      schedules = (ArrayList<ScheduleData>)readCacheFile(schedulesDataCacheKey + accId);
      // With no saved file, schedules is left null here, and getSchedulesList will later create an
      // empty list.
      if (schedules == null) return;
      if (schedules.isEmpty()) return;
      for (ScheduleData schedule: schedules)
      {
        for (ValueParser value : data.items)
        {
          // Every item is cast before sensorType is checked, so the response must hold only Device
          // items.
          Device device = (Device)value;
          if (device.sensorType == 1)
          {
            if (schedule.scheduleId == device.deviceId) schedule.enabled = device.currentValue.equalsIgnoreCase("1");
          }
        }
      }
      // Written back so that later loadSchedules calls see the updated flags.
      writeCacheFile(schedulesDataCacheKey + accId, schedules);
    }
    else
    {
      // Without items, memory is reset but the file keeps its old flags.
      schedules = new ArrayList<ScheduleData>();
    } 
  }
  
  public static ViewInfo getModule(int viewId)
  {
    if (hawesModules == null) return null;
    for (ViewInfo view : hawesModules) if (view.viewId == viewId) return view;
    return null;
  }
  
  public static ArrayList<Device> getDevicesToAdd()
  {
    if (devicesToAdd == null) devicesToAdd = new ArrayList<Device>();
    return devicesToAdd;
  }
  
  /**
   * Replaces profiles with the file contents, which are null when there is no file; getProfiles
   * then creates an empty list.
   */
  public static ArrayList<UserProfileData> loadProfiles(String uid)
  {
    profiles = (ArrayList<UserProfileData>)readCacheFile(profilesDataCacheKey + uid);
    return profiles;
  }
  
  /**
   * Unlike most setters, a missing item list sets the field to null rather than to an empty list.
   * hasModuleTypes then reports false, and getModuleTypes makes a new empty list.
   */
  public static void setModuleTypes(HawesResponseHandler response)
  {
    if (response == null) return;

    com.jalvador.hawes.data.objects.ApiResponse data = response.getResponse();
    if (data.items != null)
    {
      moduleTypes = new ArrayList<UserData>();
      for (ValueParser value : data.items)
      {
        moduleTypes.add((UserData)value);
      }
    }
    else
    {
      moduleTypes = null;
    }
  }
  
  /**
   * Copies currentValue from each response device to the saved scene device with the same
   * deviceId, then writes the list back. If two response items share an id, the later one wins,
   * and devices absent from the response keep their saved value.
   */
  public static void updateSceneDevices(HawesResponseHandler response, String accId)
  {
    if (response == null) return;

    com.jalvador.hawes.data.objects.ApiResponse data = response.getResponse();
    if (data.items != null)
    {
      sceneDevicesToAdd = (ArrayList<Device>)readCacheFile(sceneDevicesToAddCacheKey + accId);
      if (sceneDevicesToAdd == null) return;
      if (sceneDevicesToAdd.isEmpty()) return;
      for (ValueParser value : data.items)
      {
        for (Device device : sceneDevicesToAdd)
        {          
          if (device.deviceId == ((Device)value).deviceId)
          {
            Device other = (Device)value;
            device.currentValue = other.currentValue;
          }
        }
      }
      writeCacheFile(sceneDevicesToAddCacheKey + accId, sceneDevicesToAdd);
    }
    else
    {
      sceneDevicesToAdd = new ArrayList<Device>();
    }   
  }
  
  public static boolean hasDevicesToAdd()
  {
    if (devicesToAdd == null) return false;
    return !devicesToAdd.isEmpty();
  }
  
  public static boolean hasProfiles(String uid)
  {
    return hasCacheFile(profilesDataCacheKey + uid);
  }
  
  public static void setProfiles(HawesResponseHandler response)
  {
    if (response == null) return;

    com.jalvador.hawes.data.objects.ApiResponse data = response.getResponse();
    if (data.items != null)
    {
      profiles = new ArrayList<UserProfileData>();
      for (ValueParser value : data.items)
      {
        profiles.add((UserProfileData)value);
      }
    }
    else
    {
      profiles = new ArrayList<UserProfileData>();
    }
  }
  
  /**
   * Writes the scenes file that loadScenes and hasScenes(uid) use; setScenesList is the
   * memory-only form.
   */
  public static void setScenes(HawesResponseHandler response, String id)
  {
    if (response == null) return;

    com.jalvador.hawes.data.objects.ApiResponse data = response.getResponse();
    if (data.items != null)
    {
      scenes = new ArrayList<SceneData>();
      for (ValueParser value : data.items)
      {
        scenes.add((SceneData)value);
      }
      writeCacheFile(scenesCacheKey + id, scenes);
    }
    else
    {
      scenes = new ArrayList<SceneData>();
    }    
  }
  
  public static ArrayList<ModuleType> getTemplates()
  {
    if (templates == null) templates = new ArrayList<ModuleType>();
    return templates;
  }
  
  /**
   * Sets templateItems to null when no file exists, and getModules then recreates an empty list.
   */
  public static ArrayList<ModuleDisplay> loadTemplateItems(String id)
  {
    templateItems = (ArrayList<ModuleDisplay>)readCacheFile(templateItemsCacheKey + id);
    return templateItems;
  }
  
  public static void setTemplateItemsList(HawesResponseHandler response)
  {
    if (response == null) return;

    com.jalvador.hawes.data.objects.ApiResponse data = response.getResponse();
    if (data.items != null)
    {
      templateItems = new ArrayList<ModuleDisplay>();
      for (ValueParser value : data.items)
      {
        templateItems.add((ModuleDisplay)value);
      }
    }
    else
    {
      templateItems = new ArrayList<ModuleDisplay>();
    }  
  }
  
  public static boolean hasTemplateItems()
  {
    if (templates == null) return false;
    return !templates.isEmpty();
  }
  
  public static boolean hasTemplateItemsFor(String id)
  {
    return hasCacheFile(templateItemsCacheKey + id);
  }
  
  public static void setMediaTemplateItems(HawesResponseHandler response)
  {
    if (response == null) return;

    com.jalvador.hawes.data.objects.ApiResponse data = response.getResponse();
    if (data.items != null)
    {
      mediaTemplateItems = new ArrayList<ModuleDisplay>();
      for (ValueParser value : data.items)
      {
        mediaTemplateItems.add((ModuleDisplay)value);
      }
    }
    else
    {
      mediaTemplateItems = new ArrayList<ModuleDisplay>();
    } 
  }
  
  public static ArrayList<UserData> getModuleTypes()
  {
    if (moduleTypes == null) moduleTypes = new ArrayList<UserData>();
    return moduleTypes;
  }
  
  public static ArrayList<ScheduleData> loadSchedules(String uid)
  {
    schedules = (ArrayList<ScheduleData>)readCacheFile(schedulesDataCacheKey + uid);
    return schedules;
  }
  
  public static void setZoneDevices(HawesResponseHandler response)
  {
    if (response == null) return;

    com.jalvador.hawes.data.objects.ApiResponse data = response.getResponse();
    if (data.items != null)
    {
      zoneDevices = new ArrayList<Device>();
      for (ValueParser value : data.items)
      {
        zoneDevices.add((Device)value);
      }
    }
    else
    {
      zoneDevices = new ArrayList<Device>();
    }
  }
  
  public static boolean hasModuleTypes()
  {
    if (moduleTypes == null) return false;
    return !moduleTypes.isEmpty();
  }
  
  public static boolean hasSchedules(String uid)
  {
    return hasCacheFile(schedulesDataCacheKey + uid);
  }
  
  /**
   * Fills devicesToAdd, which getDevicesToAdd and hasDevicesToAdd read; nothing is saved.
   */
  public static void setViews(HawesResponseHandler response)
  {
    if (response == null) return;

    com.jalvador.hawes.data.objects.ApiResponse data = response.getResponse();
    if (data.items != null)
    {
      devicesToAdd = new ArrayList<Device>();
      for (ValueParser value : data.items)
      {
        devicesToAdd.add((Device)value);
      }
    }
    else
    {
      devicesToAdd = new ArrayList<Device>();
    }
  }
  
  public static ArrayList<UserProfileData> getProfiles()
  {
    if (profiles == null) profiles = new ArrayList<UserProfileData>();
    return profiles;
  }
  
  public static boolean hasContacts(String uid)
  {
    return hasCacheFile(contactsDataCacheKey + uid);
  }
  
  public static ArrayList<ContactData> loadContacts(String uid)
  {
    contacts = (ArrayList<ContactData>)readCacheFile(contactsDataCacheKey + uid);
    return contacts;
  }
  
  /**
   * Always puts a ZoneData with id 0 named "All Devices" at index 0, ahead of the response zones,
   * even when items is null. A response with zones 5 and 8 gives [0, 5, 8]. setZones is the form
   * without this entry.
   */
  public static void setZonesWithDefault(HawesResponseHandler response)
  {
    if (response == null) return;

    com.jalvador.hawes.data.objects.ApiResponse data = response.getResponse();
    if (data.items != null)
    {
      zones = new ArrayList<ZoneData>();
      zones.add(new ZoneData(0, "All Devices"));
      for (ValueParser value : data.items)
      {
        zones.add((ZoneData)value);
      }
    }
    else
    {
      zones = new ArrayList<ZoneData>();
      zones.add(new ZoneData(0, "All Devices"));
    }
  }
  
  public static boolean hasProfilesList()
  {
    if (profiles == null) return false;
    return !profiles.isEmpty();  
  }
  
  /**
   * Reads whichever of setSceneDevicesToAddAndSave, updateSceneDevices or saveDevices wrote the
   * file last, and gives null when there is none.
   */
  public static ArrayList<Device> loadSceneDevicesToAdd(String uid)
  {
    sceneDevicesToAdd = (ArrayList<Device>)readCacheFile(sceneDevicesToAddCacheKey + uid);
    return sceneDevicesToAdd;
  }
  
  public static void setZones(HawesResponseHandler response)
  {
    if (response == null) return;

    com.jalvador.hawes.data.objects.ApiResponse data = response.getResponse();
    if (data.items != null)
    {
      zones = new ArrayList<ZoneData>();
      for (ValueParser value : data.items)
      {
        zones.add((ZoneData)value);
      }
    }
    else
    {
      zones = new ArrayList<ZoneData>();
    }    
  }
  
  public static ArrayList<ScheduleData> getSchedulesList()
  {
    if (schedules == null) schedules = new ArrayList<ScheduleData>();
    return schedules;
  }
  
  /**
   * Deletes the six per-user files for uid but leaves the in-memory lists alone, so getters keep
   * returning data until the fields are replaced.
   */
  public static void clearCacheFiles(String uid)
  {
    deleteCacheFile(sceneDevicesToAddCacheKey + uid);
    deleteCacheFile(scenesCacheKey + uid);
    deleteCacheFile(profilesDataCacheKey + uid);
    deleteCacheFile(schedulesDataCacheKey + uid);
    deleteCacheFile(templatesCacheKey + uid);
    deleteCacheFile(templateItemsCacheKey + uid);
  }
  
  /**
   * Returns mediaTemplateItems, not the templateItems filled by setModules(ArrayList).
   */
  public static ArrayList<ModuleDisplay> getScheduleItems()
  {  
    if (mediaTemplateItems == null) mediaTemplateItems = new ArrayList<ModuleDisplay>();
    return mediaTemplateItems;
  }
  
  public static void setScenesList(HawesResponseHandler response)
  {
    if (response == null) return;

    com.jalvador.hawes.data.objects.ApiResponse data = response.getResponse();
    if (data.items != null)
    {
      scenes = new ArrayList<SceneData>();
      for (ValueParser value : data.items)
      {
        scenes.add((SceneData)value);
      }
    }
    else
    {
      scenes = new ArrayList<SceneData>();
    }  
  }
  
  /**
   * A null item list keeps the previous hawesModules instead of clearing it.
   */
  public static void setModules(HawesResponseHandler response)
  {
    if (response == null) return;

    com.jalvador.hawes.data.objects.ApiResponse data = response.getResponse();
    if (data.items != null)
    {
      hawesModules = new ArrayList<ViewInfo>();
      for (ValueParser value : data.items)
      {
        hawesModules.add((ViewInfo)value);
      }
    }
  }
  
  public static boolean hasSceneDevicesToAdd(String uid)
  {
    return hasCacheFile(sceneDevicesToAddCacheKey + uid);
  }
  
  public static boolean hasMediaTemplateItems()
  {
    // Falls back to a file check while the list is null. This key has no id appended, unlike the
    // per-account files.
    if (mediaTemplateItems == null) return hasCacheFile(mediaTemplateItemsCacheKey);
    return !mediaTemplateItems.isEmpty();
  }
  
  public static boolean hasScenes(String uid)
  {
    return hasCacheFile(scenesCacheKey + uid);
  }
  
  /**
   * Returns templateItems, the list filled by setModules(ArrayList), setTemplateItems,
   * setTemplateItemsList and loadTemplateItems.
   */
  public static ArrayList<ModuleDisplay> getModules()
  {
    if (templateItems == null) templateItems = new ArrayList<ModuleDisplay>();
    return templateItems;
  }
  
  /**
   * Sets scenes to null when no file exists; getScenes recreates an empty list and hasScenes()
   * reports false.
   */
  public static ArrayList<SceneData> loadScenes(String uid)
  {
    scenes = (ArrayList<SceneData>)readCacheFile(scenesCacheKey + uid);
    return scenes;
  }
  
  /**
   * Checks memory only; hasSchedules(String) is the file check.
   */
  public static boolean hasSchedules()
  {
    if (schedules == null) return false;
    return !schedules.isEmpty();
  }
  
  public static ArrayList<ScheduleItemData> getTemplateGroups()
  {
    if (templateGroups == null) templateGroups = new ArrayList<ScheduleItemData>();
    return templateGroups;
  }
  
  public static boolean hasTemplateGroups()
  {
    if (templateGroups == null) return false;
    return !templateGroups.isEmpty();
  }
  
  public static ArrayList<Device> getZoneDevices()
  {
    if (zoneDevices == null) zoneDevices = new ArrayList<Device>();
    return zoneDevices;
  }
  
  public static ArrayList<Device> getSceneDevicesToAdd()
  {
    if (sceneDevicesToAdd == null) sceneDevicesToAdd = new ArrayList<Device>();
    return sceneDevicesToAdd;
  }
  
  public static boolean hasZoneDevices()
  {
    if (zoneDevices == null) return false;
    return !zoneDevices.isEmpty();
  }
  
  public static boolean hasSceneDevicesToAdd()
  {
    if (sceneDevicesToAdd == null) return false;
    return !sceneDevicesToAdd.isEmpty();
  }
  
  public static ArrayList<ZoneData> getZones()
  {
    if (zones == null) zones = new ArrayList<ZoneData>();
    return zones;
  }
  
  /**
   * Sets the device list like setDevices and keeps it in the per-account file that offline mode
   * reads (loadSceneDevicesToAdd).
   */
  public static void saveDevices(HawesResponseHandler response, String id)
  {
    setDevices(response);
    // If the response was null or had no items, devices still holds any earlier list, and that
    // older list is what gets written.
    if (devices != null) writeCacheFile(sceneDevicesToAddCacheKey + id, devices);
  }

}
