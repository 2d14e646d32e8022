#!/usr/bin/env python3
"""Does what the Android build would: puts each AAR's classes in target/classes and compiles the
app's res/ with every AAR's res/ into one resource apk with aapt, plus R classes for the app and
each library package, then tells Robolectric where they are (test_config.properties)."""
import os
import re
import shutil
import subprocess
import sys
import zipfile

TARGET = os.path.abspath("target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
ATTR = re.compile(r'<attr\b([^>]*?)(/>|>(.*?)</attr>)', re.S)


def main():
    aars = [a for a in open(os.path.join(TARGET, "aars.txt")).read().strip().split(os.pathsep) if a]
    classes = os.path.join(TARGET, "classes")
    stamp = os.path.join(TARGET, "aars.stamp")
    fresh = not os.path.exists(stamp) or open(stamp).read() != "\n".join(aars)
    res_dirs, packages = [os.path.abspath("src/main/res")], []
    for i, aar in enumerate(aars):
        out = os.path.join(TARGET, "aar", str(i))
        with zipfile.ZipFile(aar) as z:
            names = z.namelist()
            if fresh:
                shutil.rmtree(out, ignore_errors=True)
                z.extractall(out, [n for n in names if n.startswith("res/") or n == "AndroidManifest.xml"])
                # A class in two AARs: the later one wins.
                for jar in [n for n in names if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar"))]:
                    with z.open(jar) as f, zipfile.ZipFile(f) as j:
                        j.extractall(classes, [n for n in j.namelist() if not n.endswith("/") and not n.startswith("META-INF/MANIFEST")])
        if os.path.isdir(os.path.join(out, "res")):
            res_dirs.append(os.path.join(out, "res"))
        manifest = os.path.join(out, "AndroidManifest.xml")
        if os.path.exists(manifest):
            package = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
            if package not in packages:
                packages.append(package)
    if fresh:
        plain_later_attrs(res_dirs)
        open(stamp, "w").write("\n".join(aars))

    gen = os.path.join(TARGET, "generated-sources", "r")
    os.makedirs(gen, exist_ok=True)
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", os.path.abspath("src/main/AndroidManifest.xml"),
               "-A", os.path.abspath("src/main/assets"), "-I", FRAMEWORK, "-J", gen,
               "--extra-packages", ":".join(packages), "-F", os.path.join(TARGET, "resources.ap_")]
    for d in res_dirs:
        command += ["-S", d]
    if subprocess.run(command).returncode:
        sys.exit("aapt failed")

    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % os.path.abspath("src/main/AndroidManifest.xml"))
        f.write("android_resource_apk=%s\n" % os.path.join(TARGET, "resources.ap_"))
        f.write("android_merged_assets=%s\n" % os.path.abspath("src/main/assets"))
        f.write("android_custom_package=com.dalrolio.android\n")


def plain_later_attrs(res_dirs):
    """aapt 1 stops on an attr defined in two res dirs: the first keeps it, later ones become
    plain references, or go where they stood alone."""
    owner = {}
    for d in res_dirs:
        for values in sorted(v for v in os.listdir(d) if v.startswith("values")):
            for name in sorted(os.listdir(os.path.join(d, values))):
                path = os.path.join(d, values, name)
                text = open(path, encoding="utf-8").read()

                def plain(m):
                    rest, body = m.group(1), m.group(3)
                    attr = re.search(r'name="([^"]+)"', rest).group(1)
                    top = text.rfind("<declare-styleable", 0, m.start()) <= text.rfind("</declare-styleable", 0, m.start())
                    if ":" in attr or not (top or "format=" in rest or (body and body.strip())):
                        return m.group(0)
                    if owner.setdefault(attr, d) == d:
                        return m.group(0)
                    return "" if top else '<attr name="%s"/>' % attr

                new = ATTR.sub(plain, text)
                if new != text:
                    open(path, "w", encoding="utf-8").write(new)


if __name__ == "__main__":
    main()
