#!/usr/bin/env python3
"""Build step run by Maven (exec-maven-plugin, generate-sources).

1. Stages src/main/java less the files named in build/excluded.txt into
   target/generated-sources/app (symbolic links), which both compilers read.
2. Puts each AAR's classes.jar and libs/*.jar into target/classes (test-scope
   AARs into target/test-classes) and copies its res/ with the fix-ups aapt1 needs.
3. Runs Debian's aapt over the manifest, the app's res and the AARs' res: R.java for
   com.obvovo, R.txt, and the resource apk that Robolectric reads.
4. Writes each library's R class from its own R.txt with the app's final ids.
5. Writes com/android/tools/test_config.properties for Robolectric.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, 'target')
SRC = os.path.join(ROOT, 'src', 'main', 'java')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def excluded():
    out = set()
    with open(os.path.join(ROOT, 'build', 'excluded.txt')) as f:
        for line in f:
            line = line.split('#', 1)[0].strip()
            if line:
                out.add(line.split()[0])
    return out


def stage_sources():
    dest = os.path.join(T, 'generated-sources', 'app')
    shutil.rmtree(dest, ignore_errors=True)
    skip = excluded()
    for d, _, files in os.walk(SRC):
        for n in files:
            full = os.path.join(d, n)
            rel = os.path.relpath(full, SRC)
            if rel in skip or not n.endswith(('.java', '.kt')):
                continue
            to = os.path.join(dest, rel)
            os.makedirs(os.path.dirname(to), exist_ok=True)
            os.symlink(full, to)


def extract_classes(aar, into):
    with zipfile.ZipFile(aar) as z:
        jars = [n for n in z.namelist() if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar'))]
        for j in jars:
            tmp = os.path.join(T, 'aar', 'tmp.jar')
            with open(tmp, 'wb') as f:
                f.write(z.read(j))
            with zipfile.ZipFile(tmp) as cj:
                for n in cj.namelist():
                    if n.endswith('/') or n == 'META-INF/MANIFEST.MF' or n.endswith('module-info.class'):
                        continue
                    p = os.path.join(into, n)
                    os.makedirs(os.path.dirname(p), exist_ok=True)
                    with open(p, 'wb') as f:
                        f.write(cj.read(n))
            os.remove(tmp)


def fix_values(text):
    text = re.sub(r'<id name=', '<item type="id" name=', text)
    text = re.sub(r'(<item type="id" name="[^"]*")\s*/>', r'\1/>', text)
    text = re.sub(r'<dimen name="([^"]*)">([^<]*%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', text)

    def styleable(m):
        body = re.sub(r'<attr ([^>]*)>', lambda a: '<attr %s>' % re.sub(r'\s*format="[^"]*"', '', a.group(1))
                      if 'name="android:' in a.group(1) else a.group(0), m.group(0))
        return re.sub(r'\s*<attr name="android:lStar"\s*/>', '', body)
    return re.sub(r'<declare-styleable.*?</declare-styleable>', styleable, text, flags=re.S)


def copy_res(z, name):
    dest = os.path.join(T, 'aar-res', name)
    shutil.rmtree(dest, ignore_errors=True)
    for n in z.namelist():
        if not n.startswith('res/') or n.endswith('/'):
            continue
        folder = n.split('/')[1]
        m = re.search(r'-v(\d+)$', folder)
        if m and int(m.group(1)) >= 30:
            continue
        data = z.read(n)
        if n.endswith('.xml'):
            text = data.decode('utf-8')
            if folder.startswith('values'):
                text = fix_values(text)
            text = re.sub(r'\s+android:lStar="[^"]*"', '', text)
            if folder.startswith('layout'):
                text = text.replace('"@id/', '"@+id/')
            data = text.encode('utf-8')
        p = os.path.join(dest, n[4:])
        os.makedirs(os.path.dirname(p), exist_ok=True)
        with open(p, 'wb') as f:
            f.write(data)
    return dest if os.path.isdir(dest) else None


def libraries():
    """(aar name, package, R.txt text, res dir) for each main-scope AAR; test AARs' classes."""
    libs = []
    main = sorted(glob.glob(os.path.join(T, 'aar', 'main', '*.aar')))
    names = {os.path.basename(a) for a in main}
    classes = os.path.join(T, 'classes')
    test_classes = os.path.join(T, 'test-classes')
    for aar in main:
        name = os.path.basename(aar)[:-4]
        stamp = os.path.join(T, 'aar', 'stamps', name)
        with zipfile.ZipFile(aar) as z:
            if not os.path.exists(stamp) or not os.path.exists(classes):
                extract_classes(aar, classes)
                os.makedirs(os.path.dirname(stamp), exist_ok=True)
                open(stamp, 'w').close()
            manifest = z.read('AndroidManifest.xml').decode('utf-8')
            package = re.search(r'package="([^"]+)"', manifest).group(1)
            rtxt = z.read('R.txt').decode('utf-8') if 'R.txt' in z.namelist() else ''
            res = copy_res(z, name)
        libs.append((name, package, rtxt, res))
    for aar in sorted(glob.glob(os.path.join(T, 'aar', 'test', '*.aar'))):
        if os.path.basename(aar) not in names:
            extract_classes(aar, test_classes)
    return libs


def aapt(libs):
    gen = os.path.join(T, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml'),
           '-S', os.path.join(ROOT, 'src', 'main', 'res')]
    for _, _, _, res in libs:
        if res:
            cmd += ['-S', res]
    assets = os.path.join(ROOT, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['-I', FRAMEWORK, '-J', gen, '--output-text-symbols', T,
            '-F', os.path.join(T, 'resources.ap_')]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit(r.returncode)
    return gen


LINE = re.compile(r'^(int(?:\[\])?) (\w+) (\w+) (.*)$')


def read_rtxt(text):
    out = {}
    for line in text.splitlines():
        m = LINE.match(line.strip())
        if m:
            out[(m.group(2), m.group(3))] = (m.group(1), m.group(4))
    return out


def library_r(libs, gen):
    with open(os.path.join(T, 'R.txt')) as f:
        final = read_rtxt(f.read())
    by_package = {}
    for _, package, rtxt, _ in libs:
        if package != 'com.obvovo' and rtxt:
            by_package.setdefault(package, {}).update(read_rtxt(rtxt))
    for package, entries in by_package.items():
        types = {}
        for (typ, name), (kind, value) in entries.items():
            kind2, value2 = final.get((typ, name), (kind, value))
            if typ == 'styleable' and (typ, name) not in final and kind == 'int':
                value2 = '0'
            types.setdefault(typ, []).append((kind2, name, value2))
        out = ['package %s;' % package, '', 'public final class R {']
        for typ in sorted(types):
            out.append('  public static final class %s {' % typ)
            for kind, name, value in sorted(types[typ], key=lambda e: e[1]):
                if kind == 'int[]':
                    value = 'new int[] ' + value
                out.append('    public static final %s %s = %s;' % (kind, name, value))
            out.append('  }')
        out.append('}')
        p = os.path.join(gen, *package.split('.'), 'R.java')
        os.makedirs(os.path.dirname(p), exist_ok=True)
        with open(p, 'w') as f:
            f.write('\n'.join(out) + '\n')


def test_config():
    d = os.path.join(T, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\n' % os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml'))
        f.write('android_resource_apk=%s\n' % os.path.join(T, 'resources.ap_'))
        f.write('android_custom_package=com.obvovo\n')


if __name__ == '__main__':
    stage_sources()
    libs = libraries()
    gen = aapt(libs)
    library_r(libs, gen)
    test_config()
