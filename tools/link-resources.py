#!/usr/bin/env python3
"""Links a module's resources with those of its AARs through Debian's aapt (v1).

usage: link-resources.py <module dir> <unzipped aars dir> <out dir> [own R package ...]
Writes <out dir>/r (R.java of the app and of each AAR package) and <out dir>/resources.ap_.
aapt v1 cannot read some of what current AARs hold, so a copy of each AAR's res/ is rewritten first.
"""
import os, re, shutil, subprocess, sys

PLATFORM = '/usr/share/android-framework-res/framework-res.apk'
PLATFORM_API = 29

def package_of(manifest):
    return re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read()).group(1)

def platform_attrs():
    out = subprocess.run(['aapt', 'dump', 'resources', PLATFORM], capture_output=True, text=True).stdout
    return set(re.findall(r'spec resource 0x0101\w+ android:attr/(\w+)', out))

def rewrite_values(text, known):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1">\2</item>', text)
    def styleable(m):
        body = re.sub(r'<attr\b[^>]*?name="android:(\w+)"[^>]*?/>',
                      lambda a: f'<attr name="android:{a.group(1)}"/>' if a.group(1) in known
                      else f'<attr name="android_{a.group(1)}" format="float|integer|color|reference|boolean|dimension|string"/>',
                      m.group(0))
        return body
    return re.sub(r'<declare-styleable.*?</declare-styleable>', styleable, text, flags=re.S)

def copy_res(src, dst, known):
    for folder in sorted(os.listdir(src)):
        m = re.search(r'-v(\d+)$', folder)
        if m and int(m.group(1)) > PLATFORM_API:
            continue
        for name in os.listdir(os.path.join(src, folder)):
            s, d = os.path.join(src, folder, name), os.path.join(dst, folder, name)
            os.makedirs(os.path.dirname(d), exist_ok=True)
            if not name.endswith('.xml'):
                shutil.copyfile(s, d)
                continue
            text = open(s, encoding='utf-8').read()
            text = rewrite_values(text, known) if folder.startswith('values') else text.replace('"@id/', '"@+id/')
            open(d, 'w', encoding='utf-8').write(text)

def main():
    module, aars, out, own = sys.argv[1], sys.argv[2], sys.argv[3], sys.argv[4:]
    known = platform_attrs()
    shutil.rmtree(os.path.join(out, 'res'), ignore_errors=True)
    args, packages = [], list(own)
    for name in sorted(os.listdir(aars)):
        res = os.path.join(aars, name, 'res')
        if not os.path.isdir(res):
            continue
        copy = os.path.join(out, 'res', name)
        os.makedirs(copy, exist_ok=True)
        copy_res(res, copy, known)
        args += ['-S', copy]
        packages.append(package_of(os.path.join(aars, name, 'AndroidManifest.xml')))
    os.makedirs(os.path.join(out, 'r'), exist_ok=True)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', os.path.join(module, 'AndroidManifest.xml'),
           '-S', os.path.join(module, 'res')] + args + ['-I', PLATFORM, '-J', os.path.join(out, 'r'),
           '-F', os.path.join(out, 'resources.ap_'), '--extra-packages', ':'.join(sorted(set(packages)))]
    subprocess.run(cmd, check=True)

if __name__ == '__main__':
    main()
