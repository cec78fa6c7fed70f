#!/usr/bin/env python3
"""Android resource step for a Maven build (no Gradle, no Android SDK).

1. aapt (Debian's v1) packages src/main/res + extra module res sets + every compile-scope AAR's res into
   target/resources.apk and writes R.java for the app package, the module packages and every AAR package
   (same ids in all of them) into target/generated-sources/r.
2. Writes com/android/tools/test_config.properties so Robolectric (binary resources) uses that apk.
3. Generates ViewBinding classes (<pkg>.databinding.<Layout>Binding) into target/generated-sources/viewbinding,
   skipping layouts whose binding class already exists under src/main/java and <layout> (data binding) files.
Reads target/aars/index.tsv written by build/aar-classpath.groovy.
"""
import argparse, os, re, subprocess, sys
import xml.etree.ElementTree as ET

ANDROID = '{http://schemas.android.com/apk/res/android}'
TOOLS = '{http://schemas.android.com/tools}'
VIEW_PKG = {'View', 'ViewGroup', 'ViewStub', 'SurfaceView', 'TextureView'}
WEBKIT = {'WebView'}


def manifest_package(path):
    try:
        return ET.parse(path).getroot().get('package')
    except (ET.ParseError, OSError):
        return None


ID_TAG = re.compile(r'<id\s+name="([^"]+)"\s*(?:/>|>\s*</id>)')
STYLEABLE = re.compile(r'(<declare-styleable\b[^>]*>)(.*?)(</declare-styleable>)', re.S)
ANDROID_ATTR_FMT = re.compile(r'(<attr\s+(?:name="android:[^"]+"\s*)?)format="[^"]*"\s*(?=(?:name="android:[^"]+"\s*)?/?>)')
ATTR = re.compile(r'\s*<attr\s+name="([^"]+)"[^>]*?(?:/>|>.*?</attr>)', re.S)


def sanitize_values(res):
    """Rewrites aapt2-only value syntax that aapt v1 rejects (idempotent, in place, AAR copies only):
    <id name="x"/> -> <item type="id" name="x"/>; duplicate <attr> inside one declare-styleable -> first kept;
    format= dropped from <attr name="android:..."> inside a declare-styleable."""
    for d in os.listdir(res):
        if not (d == 'values' or d.startswith('values-')):
            # aapt v1 has no forward references to ids: "@id/x" before "@+id/x" fails; "@+id/x" is harmless
            for fn in os.listdir(os.path.join(res, d)):
                path = os.path.join(res, d, fn)
                if fn.endswith('.xml'):
                    text = open(path, encoding='utf-8').read()
                    new = text.replace('"@id/', '"@+id/')
                    if new != text:
                        open(path, 'w', encoding='utf-8').write(new)
            continue
        for fn in os.listdir(os.path.join(res, d)):
            path = os.path.join(res, d, fn)
            text = open(path, encoding='utf-8').read()
            new = ID_TAG.sub(r'<item type="id" name="\1"/>', text)

            def dedupe(m):
                seen = set()
                def keep(a):
                    if a.group(1) in seen:
                        return ''
                    seen.add(a.group(1))
                    return a.group(0)
                body = ATTR.sub(keep, m.group(2))
                # <attr name="android:x" format="..."/> re-declares a framework attr: aapt v1 rejects it
                body = ANDROID_ATTR_FMT.sub(r'\1', body)
                return m.group(1) + body + m.group(3)
            new = STYLEABLE.sub(dedupe, new)
            if new != text:
                open(path, 'w', encoding='utf-8').write(new)


# ModuleResources' nested class -> resource type. anim and attr (and so styleable) can't be pinned:
# aapt v1 puts attr first (0x7f01...), where the hand-made ids have anim at 0x01 and attr at 0x04.
PINNED_TYPES = {'array': 'array', 'color': 'color', 'dimen': 'dimen', 'drawable': 'drawable', 'ViewIds': 'id',
                'layout': 'layout', 'mipmap': 'mipmap', 'string': 'string', 'style': 'style', 'xml': 'xml'}
VALUE_TAGS = {'string-array': 'array', 'integer-array': 'array', 'array': 'array'}


def defined_resources(res_dirs):
    """(type, R field name) -> resource name, for every resource the res dirs define."""
    found = {}

    def add(t, name):
        found.setdefault((t, re.sub(r'[.:-]', '_', name)), name)
    for res in res_dirs:
        if not os.path.isdir(res):
            continue
        for d in os.listdir(res):
            kind = d.split('-', 1)[0]
            for fn in os.listdir(os.path.join(res, d)):
                path = os.path.join(res, d, fn)
                if kind != 'values':
                    add(kind, fn.split('.', 1)[0])
                if not fn.endswith('.xml'):
                    continue
                text = open(path, encoding='utf-8', errors='replace').read()
                for m in re.finditer(r'@\+id/([A-Za-z0-9_.]+)', text):
                    add('id', m.group(1))
                if kind == 'values':
                    for m in re.finditer(r'<([a-z-]+)\s[^>]*?name="([^"]+)"', text):
                        tag, name = m.group(1), m.group(2)
                        if tag == 'item':
                            t = re.search(r'type="([a-z]+)"', m.group(0))
                            if t:
                                add(t.group(1), name)
                        elif tag in ('color', 'dimen', 'string', 'style', 'id'):
                            add(tag, name)
                        elif tag in VALUE_TAGS:
                            add(VALUE_TAGS[tag], name)
    return found


def write_public_xml(basedir, res_dirs):
    """src/main/res/values/public.xml pins each id of ModuleResources whose resource is defined."""
    java = os.path.join(basedir, 'src/main/java/com/syvavan/clip/module/ModuleResources.java')
    found = defined_resources(res_dirs)
    rows = []
    cls = None
    for line in open(java, encoding='utf-8'):
        m = re.match(r'\s*public static final class (\w+)', line)
        if m:
            cls = m.group(1)
            continue
        m = re.match(r'\s*public static int (\w+) = (-?\d+);', line)
        if m and cls in PINNED_TYPES:
            t = PINNED_TYPES[cls]
            name = found.get((t, m.group(1)))
            if name:
                rows.append('    <public type="%s" name="%s" id="0x%08x" />' % (t, name, int(m.group(2)) & 0xffffffff))
                if t == 'id':  # aapt v1: a public id must also be declared in values, not only by @+id
                    rows.append('    <item type="id" name="%s" />' % name)
    text = ('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by build/android_res.py from ModuleResources.java:'
            ' the ids of the resources defined so far. Do not edit. -->\n<resources>\n'
            + ''.join(r + '\n' for r in rows) + '</resources>\n')
    path = os.path.join(basedir, 'src/main/res/values/public.xml')
    if not os.path.exists(path) or open(path, encoding='utf-8').read() != text:
        open(path, 'w', encoding='utf-8').write(text)


def run_aapt(a, extra_res):
    target = a.target
    libs = []
    index = os.path.join(target, 'aars', 'index.tsv')
    if os.path.exists(index):
        for line in open(index):
            if not line.strip():
                continue
            scope, coords, d = line.rstrip('\n').split('\t')
            if scope == 'test':
                continue  # test-only AARs (androidx.test monitor...) carry no app resources
            pkg = manifest_package(os.path.join(d, 'AndroidManifest.xml'))
            res = os.path.join(d, 'res')
            if os.path.isdir(res):
                sanitize_values(res)
            libs.append((pkg, res if os.path.isdir(res) else None))
    gen = os.path.join(target, 'generated-sources', 'r')
    os.makedirs(gen, exist_ok=True)
    apk = os.path.join(target, 'resources.apk')
    manifest = os.path.join(a.basedir, 'src/main/AndroidManifest.xml')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest, '-I', a.framework, '-J', gen, '-F', apk,
           '--output-text-symbols', target]
    res_dirs = [os.path.join(a.basedir, 'src/main/res')] + [d for _, d in extra_res] + [r for _, r in libs if r]
    write_public_xml(a.basedir, res_dirs)
    for d in res_dirs:
        if os.path.isdir(d):
            cmd += ['-S', d]
    assets = os.path.join(a.basedir, 'src/main/assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    extra_pkgs = []
    for p in [p for p, _ in extra_res] + [p for p, _ in libs]:
        if p and p != a.package and p not in extra_pkgs:
            extra_pkgs.append(p)
    if extra_pkgs:
        cmd += ['--extra-packages', ':'.join(extra_pkgs)]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit('aapt failed (%d)' % r.returncode)
    # Robolectric binary-resources configuration (read from the test class path)
    cfg_dir = os.path.join(target, 'generated-test-resources', 'android', 'com', 'android', 'tools')
    os.makedirs(cfg_dir, exist_ok=True)
    with open(os.path.join(cfg_dir, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\n' % manifest)
        f.write('android_resource_apk=%s\n' % apk)
        f.write('android_custom_package=%s\n' % a.package)
    print('android_res: aapt ok, %d res dirs, %d R packages' % (len(res_dirs), 1 + len(extra_pkgs)))


# ---------------------------------------------------------------- ViewBinding
def camel(name, cap):
    parts = re.split(r'[^a-zA-Z0-9]', name)
    first = parts[0][:1].upper() + parts[0][1:] if cap else parts[0][:1].lower() + parts[0][1:]
    return first + ''.join(p[:1].upper() + p[1:] for p in parts[1:])


def view_class(el):
    tag = el.tag
    if tag == 'view':
        tag = el.get('class', 'View')
    if '.' in tag:
        return tag
    if tag in VIEW_PKG:
        return 'android.view.' + tag
    if tag in WEBKIT:
        return 'android.webkit.' + tag
    return 'android.widget.' + tag


def parse_layout(path):
    root = ET.parse(path).getroot()
    if root.tag == 'layout':
        return None  # data binding layout: handled by hand-written / data-binding classes
    if root.get(TOOLS + 'viewBindingIgnore') == 'true':
        return None
    fields = {}  # field -> (kind, type, id_name)

    def walk(el):
        idv = el.get(ANDROID + 'id')
        if idv and (idv.startswith('@+id/') or idv.startswith('@id/')) and el.tag not in ('fragment', 'requestFocus', 'tag', 'merge'):
            idn = idv.split('/', 1)[1]
            if el.tag == 'include':
                inc = el.get('layout', '').split('/', 1)[-1]
                fields[camel(idn, False)] = ('include', camel(inc, True) + 'Binding', idn)
            else:
                # as in AGP's data bindings, a ViewStub is held by a ViewStubProxy
                t = 'androidx.databinding.ViewStubProxy' if el.tag == 'ViewStub' else view_class(el)
                fields[camel(idn, False)] = ('view', t, idn)
        for c in el:
            if c.tag not in ('fragment',):
                walk(c)
    walk(root)
    return {'root': 'merge' if root.tag == 'merge' else view_class(root), 'fields': fields,
            'root_id': (root.get(ANDROID + 'id') or '').split('/', 1)[-1] or None}


def binding_exists(src, pkg, cls):
    d = os.path.join(src, *pkg.split('.'), 'databinding')
    if os.path.exists(os.path.join(d, cls + '.java')) or os.path.exists(os.path.join(d, cls + '.kt')):
        return True
    if os.path.isdir(d):
        pat = re.compile(r'\b(class|interface|object)\s+%s\b' % re.escape(cls))
        for f in os.listdir(d):
            if f.endswith(('.kt', '.java')) and pat.search(open(os.path.join(d, f), encoding='utf-8').read()):
                return True
    return False


def gen_binding(pkg, rpkg, layout, info, cls):
    merge = info['root'] == 'merge'
    rv = '_rootView' if 'rootView' in info['fields'] else 'rootView'  # a view may have the id rootView
    root_t = 'android.view.View' if merge else info['root']
    f = info['fields']
    out = ['// Generated by build/android_res.py from res/layout/%s.xml. Do not edit.' % layout,
           'package %s.databinding;' % pkg, '',
           'import android.view.LayoutInflater;', 'import android.view.View;', 'import android.view.ViewGroup;',
           'import androidx.annotation.NonNull;', 'import androidx.annotation.Nullable;',
           'import androidx.databinding.DataBindingComponent;', 'import androidx.databinding.ViewDataBinding;', '',
           '// a ViewDataBinding (so DataBindingUtil and the data-binding base screens can make it), which is a ViewBinding',
           'public final class %s extends ViewDataBinding {' % cls,
           '  @NonNull private final %s %s;' % (root_t, rv)]
    for name, (kind, t, _) in sorted(f.items()):
        out.append('  @%s public final %s %s;' % ('Nullable' if kind == 'nullable' else 'NonNull', t, name))
    args = ', '.join(['@NonNull %s %s' % (root_t, rv)] + ['%s %s' % (t, n) for n, (k, t, _) in sorted(f.items())])
    out += ['', '  private %s(%s) {' % (cls, args), '    super((DataBindingComponent) null, %s, 0);' % rv,
            '    this.' + rv + ' = ' + rv + ';']
    out += ['    this.%s = %s;' % (n, n) for n in sorted(f)]
    out += ['    this.%s.setContainingBinding(this);' % n for n, (k, t, _) in sorted(f.items()) if t.endswith('ViewStubProxy')]
    out += ['  }', '',
            '  @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }',
            '  @Override public boolean setVariable(int variableId, @Nullable Object value) { return false; }',
            '  @Override protected void executeBindings() {}',
            '  @Override public void invalidateAll() {}',
            '  @Override public boolean hasPendingBindings() { return false; }']
    out += ['', '  @Override @NonNull public %s getRoot() { return %s; }' % (root_t, rv), '']
    if merge:
        out += ['  @NonNull public static %s inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {' % cls,
                '    if (parent == null) throw new NullPointerException("parent");',
                '    inflater.inflate(%s.R.layout.%s, parent);' % (rpkg, layout),
                '    return bind(parent);', '  }', '']
    else:
        out += ['  @NonNull public static %s inflate(@NonNull LayoutInflater inflater) {' % cls,
                '    return inflate(inflater, null, false);', '  }', '',
                '  @NonNull public static %s inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {' % cls,
                '    View root = inflater.inflate(%s.R.layout.%s, parent, false);' % (rpkg, layout),
                '    if (attachToParent) parent.addView(root);',
                '    return bind(root);', '  }', '']
    out += ['  @NonNull public static %s bind(@NonNull View %s) {' % (cls, rv), '    int id;', '    missingId: {']
    for name, (kind, t, idn) in sorted(f.items()):
        out.append('      id = %s.R.id.%s;' % (rpkg, idn))
        if kind == 'include':
            out += ['      View %s_v = %s.findViewById(id);' % (name, rv),
                    '      if (%s_v == null) break missingId;' % name,
                    '      %s %s = %s.bind(%s_v);' % (t, name, t, name)]
        elif idn == info['root_id'] and not merge:
            out += ['      %s %s = (%s) %s;' % (t, name, t, rv)]  # the root's own id (may be renamed by <include>)
        else:
            if t.endswith('ViewStubProxy'):
                out += ['      android.view.ViewStub %s_v = %s.findViewById(id);' % (name, rv),
                        '      %s %s = %s_v == null ? null : new %s(%s_v);' % (t, name, name, t, name)]
            else:
                out += ['      %s %s = %s.findViewById(id);' % (t, name, rv)]
            if kind != 'nullable':
                out.append('      if (%s == null) break missingId;' % name)
    call = ', '.join(['(%s) %s' % (root_t, rv)] + sorted(f))
    if not any('break missingId' in l for l in out):  # nothing can be missing: javac rejects the dead throw
        body = [l[2:] for l in out[out.index('    missingId: {') + 1:]]
        del out[out.index('    int id;'):]
        out += [l for l in body if not l.strip().startswith('id = ')]
        out += ['    return new %s(%s);' % (cls, call), '  }', '}', '']
        return '\n'.join(out)
    out += ['      return new %s(%s);' % (cls, call), '    }',
            '    String missingId = ' + rv + '.getResources().getResourceName(id);',
            '    throw new NullPointerException("Missing required view with ID: ".concat(missingId));', '  }', '}', '']
    return '\n'.join(out)


def gen_bindings(a, sets):
    outdir = os.path.join(a.target, 'generated-sources', 'viewbinding')
    src = os.path.join(a.basedir, 'src/main/java')
    n = skipped = 0
    mapped = {}
    for pkg, resdir in sets:
        layouts = {}
        for d in sorted(os.listdir(resdir)) if os.path.isdir(resdir) else []:
            if d == 'layout' or d.startswith('layout-'):
                for fn in sorted(os.listdir(os.path.join(resdir, d))):
                    if fn.endswith('.xml'):
                        layouts.setdefault(fn[:-4], []).append((d, os.path.join(resdir, d, fn)))
        for layout, files in sorted(layouts.items()):
            cls = camel(layout, True) + 'Binding'
            if binding_exists(src, pkg, cls):
                skipped += 1
                continue
            infos = [(d, parse_layout(p)) for d, p in files]
            if any(i is None for _, i in infos):
                skipped += 1
                continue
            base = next((i for d, i in infos if d == 'layout'), infos[0][1])
            merged = dict(base['fields'])
            # union across configurations: missing in one => @Nullable; type differs => View
            for _, i in infos:
                for name, v in i['fields'].items():
                    if name not in merged:
                        merged[name] = ('nullable', v[1], v[2]) if v[0] == 'view' else v
                    elif merged[name][1] != v[1] and merged[name][0] != 'include':
                        merged[name] = (merged[name][0], 'android.view.View', v[2])
            for name in list(merged):
                if any(name not in i['fields'] for _, i in infos) and merged[name][0] == 'view':
                    merged[name] = ('nullable',) + merged[name][1:]
            base = dict(base, fields=merged)
            d = os.path.join(outdir, *pkg.split('.'), 'databinding')
            os.makedirs(d, exist_ok=True)
            text = gen_binding(pkg, pkg, layout, base, cls)
            path = os.path.join(d, cls + '.java')
            if not os.path.exists(path) or open(path).read() != text:
                open(path, 'w').write(text)
            n += 1
            mapped.setdefault(pkg, []).append((layout, '%s.databinding.%s.bind(view)' % (pkg, cls)))
    gen_mappers(outdir, src, sets, mapped)
    print('android_res: %d view bindings generated, %d skipped' % (n, skipped))


def gen_mappers(outdir, src, sets, mapped):
    """The DataBinderMapperImpl classes AGP would write: layout id -> binding, for DataBindingUtil.
    Hand-written bindings count once they are in the build (target/selected-sources) and their layout exists."""
    for pkg, resdir in sets:
        d = os.path.join(os.path.dirname(outdir), '..', 'selected-sources', *pkg.split('.'), 'databinding')
        for f in sorted(os.listdir(d)) if os.path.isdir(d) else []:
            m = re.match(r'(\w+)BindingImpl\.java$', f)
            if m:  # hand-written data binding: layout name from the class name's layout constant
                text = open(os.path.join(d, f), encoding='utf-8').read()
                base = open(os.path.join(d, m.group(1) + 'Binding.java'), encoding='utf-8').read()
                lay = re.search(r'layout\.(\w+),', base)
                if lay and os.path.exists(os.path.join(resdir, 'layout', lay.group(1) + '.xml')):
                    mapped.setdefault(pkg, []).append(
                        (lay.group(1), 'new %s.databinding.%sBindingImpl(component, view)' % (pkg, m.group(1))))
        rows = ['    if (layoutId == %s.R.layout.%s) return %s;' % (pkg, l, e)
                for l, e in sorted(mapped.get(pkg, []))]
        text = '\n'.join([
            '// Generated by build/android_res.py. Do not edit.', 'package %s;' % pkg, '',
            'import android.view.View;', 'import androidx.databinding.DataBinderMapper;',
            'import androidx.databinding.DataBindingComponent;', 'import androidx.databinding.ViewDataBinding;', '',
            'public class DataBinderMapperImpl extends DataBinderMapper {',
            '  @Override public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {']
            + rows + ['    return null;', '  }', '',
            '  @Override public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) { return null; }',
            '  @Override public int getLayoutId(String tag) { return 0; }',
            '  @Override public String convertBrIdToString(int localId) { return null; }', '}', ''])
        write_if_changed(os.path.join(outdir, *pkg.split('.'), 'DataBinderMapperImpl.java'), text)
    adds = ['    addMapper(new %s.DataBinderMapperImpl());' % p for p, _ in sets]
    text = '\n'.join(['// Generated by build/android_res.py. Do not edit.', 'package androidx.databinding;', '',
                      'public class DataBinderMapperImpl extends MergedDataBinderMapper {', '  DataBinderMapperImpl() {']
                     + adds + ['  }', '}', ''])
    write_if_changed(os.path.join(outdir, 'androidx', 'databinding', 'DataBinderMapperImpl.java'), text)
    # AGP writes this interface too (the binding adapters' component); no adapters here, so it is empty
    write_if_changed(os.path.join(outdir, 'androidx', 'databinding', 'DataBindingComponent.java'),
                     '// Generated by build/android_res.py. Do not edit.\npackage androidx.databinding;\n\n'
                     'public interface DataBindingComponent {\n}\n')


def write_if_changed(path, text):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    if not os.path.exists(path) or open(path, encoding='utf-8').read() != text:
        open(path, 'w', encoding='utf-8').write(text)


def main():
    p = argparse.ArgumentParser()
    p.add_argument('--basedir', required=True)
    p.add_argument('--target', required=True)
    p.add_argument('--package', required=True)
    p.add_argument('--framework', required=True)
    p.add_argument('--module', action='append', default=[], help='pkg=resdir (relative to basedir)')
    a = p.parse_args()
    extra = []
    for m in a.module:
        pkg, d = m.split('=', 1)
        extra.append((pkg, os.path.join(a.basedir, d)))
    run_aapt(a, extra)
    gen_bindings(a, [(a.package, os.path.join(a.basedir, 'src/main/res'))] + extra)


if __name__ == '__main__':
    main()
