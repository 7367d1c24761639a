/*
 * Runs one of four suspend bodies chosen by kind. Kind 0 collects app entries from installed
 * packages that request internet permission and from launcher activities, then returns them
 * sorted. Kind 1 turns the target drawable into a 128 by 128 bitmap, kind 2 closes the target, and
 * any other kind finds the public IPv4 address and its country and returns them as text. invoke
 * makes a fresh instance through create, keeping kind and target, and runs invokeSuspend on it
 * with Unit. Throwables from the package manager, label lookups and JSON parsing are caught and
 * become empty lists, fallback labels or null.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import kotlin.Result.Failure;
import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import org.json.JSONObject;

public final class InstalledAppsLoader extends SuspendLambda implements Function2 {
    /**
     * Picks the case in invoke, create and invokeSuspend; every value other than 0, 1 and 2 runs
     * the address lookup.
     */
    public final int kind;
    /**
     * create casts it to the type its kind expects, so a mismatched target fails there with
     * ClassCastException.
     */
    public final Object target;

    public InstalledAppsLoader(Object target, Continuation continuation, int kind) {
        // Arity 2 matches the scope and completion that invoke receives.
        super(2, continuation);
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Every branch builds a new instance with create and starts it at once, with Unit as the
        // resumed value.
        switch (kind) {
            case 0: {
                return ((InstalledAppsLoader) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
            }

            case 1: {
                return ((InstalledAppsLoader) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
            }

            // Kind 2 drops the value from invokeSuspend and returns Unit in its place.
            case 2: {
                InstalledAppsLoader loader = (InstalledAppsLoader) create(scope, (Continuation) completion);
                loader.invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
            }
        }

        // Reached for kind 3 and any other value, which create maps to kind 3.
        return ((InstalledAppsLoader)create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }


    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // The scope argument is ignored; only target and kind carry over to the new instance.
        switch (kind) {
            case 0:
                return new InstalledAppsLoader((AppEntryCollector) target, continuation, 0);

            case 1:
                return new InstalledAppsLoader((Drawable) target, continuation, 1);

            case 2:
                return new InstalledAppsLoader((Closeable) target, continuation, 2);

            default:
                // Any kind besides 0, 1 and 2 comes back as 3, so an instance made with kind 7
                // yields a copy with kind 3.
                return new InstalledAppsLoader((HttpFetcher) target, continuation, 3);
        }
    }


    @Override
    public final Object invokeSuspend(Object result) {
        switch (kind) {
            case 0: {
                ResultThrower.throwOnFailure(result);

                // appId is this app's own package name and is passed to every addEntry call; the
                // one map receives entries from both sources below.
                Context context = AppContextHolder.getContext();
                PackageManager packageManager = context.getPackageManager();
                String appId = context.getPackageName();
                LinkedHashMap appByPackageName = new LinkedHashMap();

                List packageInfoList;

                Object packageWrapped;
                try {
                    // From API 33 the flags go through PackageFlags.packageInfoFlags(); older
                    // releases use the int overload with GET_PERMISSIONS, so that
                    // requestedPermissions is filled in.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        packageWrapped = packageManager.getInstalledPackages(PackageFlags.packageInfoFlags());
                    } else {
                        packageWrapped = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
                    }
                } catch (Throwable throwable) {
                    packageWrapped = new Failure(throwable);
                }

                if (packageWrapped instanceof Failure) {
                    packageInfoList = EmptyList.INSTANCE;
                } else {
                    packageInfoList = (List) packageWrapped;
                }

                for (Object pkg : packageInfoList) {
                    PackageInfo packageInfo = (PackageInfo) pkg;
                    ApplicationInfo appInfo = packageInfo.applicationInfo;
                    // A package is skipped when it has no applicationInfo, requests no
                    // permissions, or doesn't request INTERNET.
                    if (appInfo != null) {
                        String[] requested = packageInfo.requestedPermissions;
                        if (requested != null) {
                            if (ArrayUtils.contains(requested, Manifest.permission.INTERNET)) {
                                boolean isSystem = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                                Object labelSource;

                                // When getApplicationLabel or toString throws, the package name is
                                // used as the label instead of skipping the package.
                                try {
                                    labelSource = packageManager.getApplicationLabel(appInfo).toString();
                                } catch (Throwable t) {
                                    labelSource = new Failure(t);
                                }

                                String packageName = packageInfo.packageName;
                                if (labelSource instanceof Failure) {
                                    labelSource = packageName;
                                }

                                String label = (String) labelSource;

                                AppEntryCollector.addEntry(appId, appByPackageName, packageName, label, isSystem);
                            }
                        }
                    }

                }

                // Second source: activities that resolve for MAIN with the LAUNCHER category,
                // added whether or not their app requests INTERNET.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent = intent.addCategory(Intent.CATEGORY_LAUNCHER);

                List resolveInfoList;

                Object activityWrapped;
                try {
                    // From API 33 the flags go through PackageFlags.resolveInfoFlags(); older
                    // releases pass 0. A thrown query gives an empty list, as with the package
                    // list.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        activityWrapped = packageManager.queryIntentActivities(intent, PackageFlags.resolveInfoFlags());
                    } else {
                        activityWrapped = packageManager.queryIntentActivities(intent, 0);
                    }
                } catch (Throwable throwable) {
                    activityWrapped = new Failure(throwable);
                }

                if (activityWrapped instanceof Failure) {
                    resolveInfoList = EmptyList.INSTANCE;
                } else {
                    resolveInfoList = (List) activityWrapped;
                }

                for (Object info : resolveInfoList) {
                    ResolveInfo resolveInfo = (ResolveInfo) info;
                    ActivityInfo activityInfo = resolveInfo.activityInfo;
                    // Resolve infos lacking activityInfo or its applicationInfo are skipped; here
                    // the label comes from ResolveInfo.loadLabel and the package name from
                    // applicationInfo.
                    if (activityInfo != null) {
                        ApplicationInfo appInfo = activityInfo.applicationInfo;
                        if (appInfo != null) {
                            boolean isSystem = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                            Object labelSource;

                            try {
                                labelSource = resolveInfo.loadLabel(packageManager).toString();
                            } catch (Throwable t) {
                                labelSource = new Failure(t);
                            }

                            String packageName = appInfo.packageName;
                            if (labelSource instanceof Failure) {
                                labelSource = packageName;
                            }

                            String labelStr = (String) labelSource;

                            AppEntryCollector.addEntry(appId, appByPackageName, packageName, labelStr, isSystem);
                        }
                    }

                }

                // The collected values are ordered with ComparatorByKey(0) before being returned.
                Collection values = appByPackageName.values();
                Comparator comparator = new ComparatorByKey(0);

                List resultList;

                // Zero or one value needs no sort and goes through SingletonList.toList; more
                // values are copied into an array, sorted, and wrapped by Arrays.asList, which
                // gives a fixed-size list.
                if (values.size() <= 1) {
                    resultList = SingletonList.toList(values);
                } else {
                    Object[] array = values.toArray(new Object[0]);
                    if (array.length > 1) {
                        Arrays.sort(array, comparator);
                    }
                    resultList = Arrays.asList(array);
                }

                return resultList;
            }

            case 1: {
                Bitmap bitmap = null;

                ResultThrower.throwOnFailure(result);
                Drawable drawable = (Drawable) target;

                // A BitmapDrawable whose bitmap is already 128 by 128 is returned as is; any other
                // size, say 64 by 64, is scaled to 128 by 128 with filtering.
                if (drawable instanceof BitmapDrawable) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    if (bitmapDrawable.getBitmap() != null) {
                        if (128 == bitmapDrawable.getBitmap().getWidth() && 128 == bitmapDrawable.getBitmap().getHeight()) {
                            bitmap = bitmapDrawable.getBitmap();
                        } else {
                            bitmap = Bitmap.createScaledBitmap(bitmapDrawable.getBitmap(), 128, 128, true);
                        }
                    } else {
                        // A BitmapDrawable with no bitmap is reported through Check.fail instead
                        // of being scaled.
                        Check.fail("bitmap is null");
                    }

                    return bitmap;
                }

                // The four bounds are copied as ints before setBounds, since getBounds can return
                // the drawable's own Rect, which setBounds would change.
                Rect bounds = drawable.getBounds();

                int left = bounds.left;
                int top = bounds.top;
                int right = bounds.right;
                int bottom = bounds.bottom;

                // Other drawables are drawn at 128 by 128 into a new ARGB_8888 bitmap, then given
                // back their old bounds so their layout elsewhere is unchanged.
                bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);

                drawable.setBounds(0, 0, 128, 128);
                Canvas canvas = new Canvas(bitmap);
               drawable.draw(canvas);
               drawable.setBounds(left, top, right, bottom);
               return bitmap;
            }

            case 2: {
                // An exception from close is not caught and leaves invokeSuspend.
                ResultThrower.throwOnFailure(result);
                Closeable closeable = (Closeable) target;
                closeable.close();
                return Unit.INSTANCE;
            }
        }

        // Remaining kinds find the public IPv4 address, then its country, and format both.
        ResultThrower.throwOnFailure(result);
        // Services are tried in order, and the first reply that passes the IPv4 test wins; a null
        // fetch moves on to the next service.
        List<String> ipServices = ListFactory.listOf(new String[]{
                "https://api.ipify.org",
                "https://ipv4.icanhazip.com",
                "https://v4.ident.me",
                "https://checkip.amazonaws.com"
        });

        String publicIp = null;
        Iterator<String> iterator = ipServices.iterator();

        while (iterator.hasNext()) {
            String fetched = HttpFetcher.fetch(iterator.next());
            if (fetched != null) {
                // Only the first token of the reply is kept and trimmed; with no token, trimmed
                // stays null and the test below runs on an empty string.
                StringTokenizerIterator stringTokenizerIterator = new StringTokenizerIterator(fetched);
                String first;
                if (stringTokenizerIterator.hasNext()) {
                   first = stringTokenizerIterator.next();
                } else {
                    first = null;
                }

                String trimmed = null;
                if (first != null) {
                    CharSequence trimmedCharSequence = StringUtils.trim(first);
                    if (trimmedCharSequence != null) {
                        trimmed = trimmedCharSequence.toString();
                    }
                }

                String trimmedBase;
                if (trimmed == null) {
                    trimmedBase = "";
                } else {
                    trimmedBase = trimmed;
                }

                List<String> parts = StringUtils.split(trimmedBase, ".");
                if (parts.size() == 4) {
                    boolean hasParts = !parts.isEmpty();
                    if (!hasParts) {
                        publicIp = trimmed;
                        break;
                    }
                    Iterator<String> validator = parts.iterator();
                    boolean validIpv4 = true;
                    while (validator.hasNext()) {
                        String part = validator.next();
                        Integer octetVal = StringUtils.toIntOrNull(part);
                        if (octetVal == null || octetVal < 0 || octetVal >= 256 || !part.equals(String.valueOf(octetVal))) {
                            validIpv4 = false;
                            break;
                        }
                    }
                    if (validIpv4) {
                        publicIp = trimmed;
                        break;
                    }
                }
            }
        }

        // If no service gives a valid address, the body returns null and skips the country lookup.
        if (publicIp == null) {
            return null;
        }

        String ip = publicIp;

        // Two geolocation services are asked about the address; the second URL requests only the
        // countryCode field.
        List<String> geoQuery = ListFactory.listOf(new String[]{
                "https://ipwho.is/" + ip,
                "http://ip-api.com/json/" + ip + "?fields=countryCode"
        });

        String countryCode = null;
        Iterator<String> geoIterator = geoQuery.iterator();

        // The loop stops at the first reply whose code is two uppercase letters. If every service
        // is tried without one, countryCode is reset to null, so after the loop it is either valid
        // or null.
        while (true) {
            if (!geoIterator.hasNext()) {
                countryCode = null;
                break;
            }
            String json = HttpFetcher.fetch(geoIterator.next());
            if (json != null) {
                Object cc;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // country_code is read first, then countryCode; a reply with neither gives an
                    // empty string, and JSON that fails to parse gives null through Failure.
                    boolean hasSnakeCase = jsonObject.has("country_code");
                    if (hasSnakeCase) {
                        cc = jsonObject.optString("country_code");
                    } else {
                        boolean hasCamelCase = jsonObject.has("countryCode");
                        if (hasCamelCase) {
                            cc = jsonObject.optString("countryCode");
                        } else {
                            cc = "";
                        }
                    }
                } catch (Throwable throwable) {
                    cc = new Failure(throwable);
                }

                if (cc instanceof Failure) {
                    cc = null;
                }

                String ccStr = (String) cc;

                String trimmed;
                // Trimming and upper-casing with Locale.ROOT turns " us " into "US" whatever the
                // device locale.
                if (ccStr != null && (trimmed = StringUtils.trim(ccStr).toString()) != null) {
                    countryCode = trimmed.toUpperCase(Locale.ROOT);
                } else {
                    countryCode = null;
                }

                String code = countryCode;
                if (code == null) {
                    code = "";
                }

                // Exactly two characters from 65 to 90, uppercase A to Z, end the search; "USA" or
                // "U1" sends the loop on to the next service.
                boolean validLength = code.length() == 2;
                if (validLength) {
                    boolean validLetters = true;
                    for (int i = 0; i < code.length(); i++) {
                        char c = code.charAt(i);
                        if (!(65 <= c && c < 91)) {
                            validLetters = false;
                            break;
                        }
                    }
                    if (validLetters) {
                        break;
                    }
                }
            }
        }

        String goodCode = null;
        if (countryCode != null) {
            CharSequence trimmedCharSequence = StringUtils.trim(countryCode);
            if (trimmedCharSequence != null) {
                String trimmed = trimmedCharSequence.toString();
                if (trimmed != null) {
                    goodCode = trimmed.toUpperCase(Locale.ROOT);
                }
            }
        }

        String normalizedCode = goodCode;
        if (normalizedCode == null) {
            normalizedCode = "";
        }

        boolean hasTwoChars = normalizedCode.length() == 2;
        if (hasTwoChars) {
            for (int i = 0; i < goodCode.length(); i++) {
                char letter = goodCode.charAt(i);
                if (!(65 <= letter && letter < 91)) {
                    return ip;
                }
            }
            // Shift 'A'..'Z' to the regional indicator symbols that form a flag emoji
            char[] chars1 = Character.toChars(goodCode.charAt(0) + 127397);
            String flag1 = new String(chars1);

            // Each shifted letter lies above 0xFFFF, so Character.toChars returns a surrogate pair
            // and each flag half is two chars long.
            char[] chars2 = Character.toChars(goodCode.charAt(1) + 127397);
            String flag2 = new String(chars2);

            String flag = flag1 + flag2;

            return (flag + " " + goodCode + " " + ip);
        }
        return ip;
    }

}
